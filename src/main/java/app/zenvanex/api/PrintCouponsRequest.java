/*
 * Asks the server to print coupons for a promotion by posting a MAC address with the session
 * cookie. The reply is converted into a Promocao whose impressao list holds name/value pairs for
 * display. A 400 reply becomes an ErroConexaoException with the server's error lines.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.zenvanex.model.AtributoParticipacao;
import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;

public final class PrintCouponsRequest extends ApiTask
{
  public Context context;
  public Promocao promo;
  public String macAddress;

  public PrintCouponsRequest(Context context, ApiTaskListener apiTaskListener, Promocao promo,
                             String macAddress)
  {
    super(context, apiTaskListener);
    this.promo = promo;
    this.context = context;
    this.macAddress = macAddress;
  }

  @Override
  public final String getPath() {
    return "/promos/" + promo.id + "/imprimir_cupons.json";
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final Object parseResponse(String response) {
    // A new Promocao is returned, not the promo field. For an empty JSON object its impressao is
    // left unassigned.
    Promocao promocao = new Promocao();
    JSONObject jsonObj;
    try {
      jsonObj = new JSONObject(response);
      if (jsonObj.length() > 0) {
        // Required whenever the reply has any key; if it is missing, getJSONObject throws
        // JSONException.
        JSONObject statusZenvaNex = jsonObj.getJSONObject("status_easy_promo");
        ArrayList<AtributoParticipacao> items = new ArrayList<AtributoParticipacao>();
        // Items are ordered Mensagem, then each entry of itens, then Observações. For example,
        // {"mensagem":"ok","status_easy_promo":{"itens":[{"nome":"A","valor":"1"}],"observacao":null}}
        // gives [Mensagem: ok, A: 1].
        if (jsonObj.has("mensagem")) {
          AtributoParticipacao attr = new AtributoParticipacao();
          attr.nome = "Mensagem";
          attr.valor = jsonObj.getString("mensagem");
          items.add(attr);
        }
        if (statusZenvaNex != null) {
          JSONArray itensJson;
          // "itens" must exist inside the status object, though it may be empty.
          itensJson = statusZenvaNex.getJSONArray("itens");
          if (itensJson.length() > 0) {
            for (int i = 0; i < itensJson.length(); i++) {
              AtributoParticipacao attr = new AtributoParticipacao();
              attr.nome = itensJson.getJSONObject(i).getString("nome");
              attr.valor = itensJson.getJSONObject(i).getString("valor");
              items.add(attr);
            }
          }
          if (!statusZenvaNex.isNull("observacao")) {
            AtributoParticipacao attr = new AtributoParticipacao();
            attr.nome = "Observações";
            attr.valor = statusZenvaNex.getString("observacao");
            items.add(attr);
          }
        }
        promocao.impressao = items;
      }
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
    return promocao;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Map.Entry<String, String>[] getHeaders() {
    return new Map.Entry[] {
      new AbstractMap.SimpleEntry("Cookie",
        SessionManager.getInstance(context).getCookie())
    };
  }

  @Override
  public final String getBody() {
    String result = "";
    // macAddress is inserted without percent-encoding; a null value gives "mac_address=null".
    result = String.format("mac_address=%s", macAddress);
    return result;
  }

  @Override
  public final void handleError(int code, String response) {
    try {
      if (code == 400) {
        JSONObject errosJson;
        String errorMessage = "";
        errosJson = new JSONObject(response);
        if (!errosJson.isNull("errors")) {
          final JSONArray jsonArray = errosJson.getJSONArray("errors");
          // Newlines go only between messages. An absent "errors" key gives an empty message.
          for (int i = 0; i < jsonArray.length(); i++) {
            if (!errorMessage.isEmpty()) {
              errorMessage += "\n";
            }
            errorMessage += jsonArray.getString(i);
          }
        }
        // definir exception com mensagem para display
        throw new ErroConexaoException(-400,
          errorMessage);
      } else {
        super.handleError(code, response);
      }
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  // Relança a exceção sem precisar declará-la
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
