/*
 * Posts a cpf to the identification endpoint to obtain a session token. parseResponse stores the
 * token in the token field and returns a map with token, email and contato. On a 404, handleError
 * still stores any token sent before throwing, so the field can be read after either outcome. A
 * 400 becomes an ErroConexaoException carrying the server's messages.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarefa para obtenção do token de identificação do cliente pelo cpf
 */
public final class IdentifyRequest extends ApiTask
{
  public final String cpf;
  /**
   * Stays an empty string when no token is received.
   */
  public String token = "";

  public IdentifyRequest(Context context, ApiTaskListener apiTaskListener, String cpf)
  {
    super(context, apiTaskListener);
    this.cpf = cpf;
  }

  @Override
  public final String getPath() {
    return "/easy_promo/v2/clientes/identificacao.json";
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final String getBody() {
    // The cpf is sent without percent-encoding.
    return String.format("cpf=%s", this.cpf);
  }

  @Override
  public final Object parseResponse(String response) {
    HashMap<String, String> data = new HashMap<String, String>();
    JSONObject jsonObj;
    JSONObject sessao;
    try {
      jsonObj = new JSONObject(response);
      if (!jsonObj.isNull("sessao")) {
        sessao = jsonObj.getJSONObject("sessao");
        if (!sessao.isNull("token")) {
          token = sessao.getString("token");
          data.put("token", token);
        }
        if (!sessao.isNull("email")) {
          data.put("email", sessao.getString("email"));
        } else {
          data.put("email", "");
        }
      }
      // "contato" is always put in the map, empty when absent or null, even when "sessao" is
      // missing. "email" is present only when "sessao" is.
      if (!jsonObj.isNull("contato")) {
        data.put("contato", jsonObj.getString("contato"));
      } else {
        data.put("contato", "");
      }
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
    return data;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Object getResult() {
    return (Map<String, String>) result;
  }

  @Override
  public final void handleError(int code, String response) {
    try {
      if (code == 400) {
        JSONObject errosJson;
        errosJson = new JSONObject(response);
        StringBuilder message = new StringBuilder();
        if (!errosJson.isNull("errors")) {
          final JSONArray jsonArray = errosJson.getJSONArray("errors");
          // Messages are concatenated directly, with no separator between them.
          for (int i = 0; i < jsonArray.length(); i++) {
            if (!jsonArray.isNull(i)) {
              message.append(jsonArray.getString(i));
            }
          }
        }
        // definir exception com mensagem para display
        throw new ErroConexaoException(
          -400,
          message.toString()
        );
      } else if (code == 404) {
        // guarda o token da sessão e retorna exception quando o status da requisição for 404
        final JSONObject jsonObj = new JSONObject(response);
        JSONObject sessao;
        if (!jsonObj.isNull("sessao")) {
          sessao = jsonObj.getJSONObject("sessao");
          if (!sessao.isNull("token")) {
            // The token is kept in the field even though this branch ends in an exception.
            token = sessao.getString("token");
          }
        }
        // Thrown with code -404 and no message, after any token has been stored.
        throw new ErroConexaoException(-404);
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
