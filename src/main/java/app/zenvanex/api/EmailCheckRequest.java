/*
 * Posts a session value and the client's email to the email endpoint, then turns the JSON reply
 * into a String map. parseResponse builds that map, and getResult casts the stored result back to
 * it. handleError converts a 400 reply's "errors" list into an ErroConexaoException message and
 * passes other statuses to the base class.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarefa para envio do email do cliente na sessão
 */
public final class EmailCheckRequest extends ApiTask
{
  public final String session;
  public final String email;
  public EmailCheckRequest(Context context, ApiTaskListener apiTaskListener, String session,
                           String email)
  {
    super(context, apiTaskListener);
    this.session = session;
    this.email = email;
  }

  @Override
  public final String getPath() {
    return "/easy_promo/v2/clientes/email.json";
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final String getBody() {
    String result;
    try {
      // Only email is percent-encoded; the session value is inserted as given.
      result = String.format("sessao=%s&email=%s",
        this.session,
        URLEncoder.encode(this.email, "UTF-8")
      );
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    }
    return result;
  }

  @Override
  public final Object parseResponse(String response) {
    HashMap<String, String> data = new HashMap<String, String>();
    JSONObject jsonObj;
    JSONObject sessao;
    try {
      jsonObj = new JSONObject(response);
      // Without a "sessao" object the returned map is empty. With one, "email" is always present
      // (empty when null), while "token" appears only when the server sends it.
      if (!jsonObj.isNull("sessao")) {
        sessao = jsonObj.getJSONObject("sessao");
        if (!sessao.isNull("token")) {
          data.put("token", sessao.getString("token"));
        }
        if (!sessao.isNull("email")) {
          data.put("email", sessao.getString("email"));
        } else {
          data.put("email", "");
        }
      }
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
    return data;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Object getResult() {
    // The cast is unchecked and only restates the map type built in parseResponse.
    return (Map<String, String>) result;
  }

  @Override
  public final void handleError(int code, String response) {
    try {
      if (code == 400) {
        JSONObject errosJson;
        // A 400 body that is not valid JSON throws JSONException, which is rethrown in place of
        // the ErroConexaoException.
        errosJson = new JSONObject(response);
        StringBuilder message = new StringBuilder();
        if (errosJson.has("errors") && !errosJson.isNull("errors")) {
          final JSONArray jsonArray = errosJson.getJSONArray("errors");
          // Non-null entries are joined with newlines, so ["a","b"] gives "a\nb"; null entries are
          // skipped.
          for (int i = 0; i < jsonArray.length(); i++) {
            if (!jsonArray.isNull(i)) {
              message.append(jsonArray.getString(i));
              if (i < jsonArray.length() - 1) {
                message.append('\n');
              }
            }
          }
        }
        // definir exception com mensagem para display
        throw new ErroConexaoException(
          -400,
          message.toString()
        );
      } else {
        super.handleError(code, response);
      }
    } catch (Exception e) {
      // Rethrows unchecked, so the ErroConexaoException above reaches the caller unchanged.
      throw sneakyThrow(e);
    }
  }

  // Relança a exceção sem precisar declará-la
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
