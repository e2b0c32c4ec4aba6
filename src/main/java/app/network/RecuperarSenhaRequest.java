/*
 * Asks the server to start password recovery for a login by POSTing it as a form field. A success
 * reply is a JSON array of messages joined into one newline-separated string for display. A 400
 * reply's "errors" array is joined the same way and thrown as -400. Caching is off, so every call
 * reaches the server.
 */
package app.network;

import br.com.ralratro.mobitsplaza.EntrarContaActivity;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecuperarSenhaRequest extends BaseRequest {

  public String login;

  public RecuperarSenhaRequest(EntrarContaActivity activity, String login, String url) {
    // The activity is passed to the superclass in place of a generic listener, so it receives the
    // result.
    super(activity, url);
    this.login = login;
  }

  @Override
  public final HttpEntity getEntity() {
    List<NameValuePair> params = new ArrayList<>();
    params.add(new BasicNameValuePair("login", login));
    try {
      return new UrlEncodedFormEntity(params, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public final Object parseResponse(String jsonString) {
    String mensagem = "";
    JSONArray mensagens;
    try {
      // The success body must be a top-level array; e.g. ["Sent","Check email"] becomes
      // "Sent\nCheck email", and an empty array gives "".
      mensagens = new JSONArray(jsonString);
      for (int i = 0; i < mensagens.length(); i++) {
        // Line break entre mensagens
        if (i != 0) {
          mensagem += "\n";
        }
        mensagem += mensagens.get(i).toString();
      }
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
    return mensagem;
  }

  @Override
  public final void checkStatus(int statusCode, String response) {
    try {
      if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
        // A 400 body must be an object with an "errors" array, or the JSON exception is rethrown
        // instead of -400.
        JSONArray errors = new JSONObject(response).getJSONArray("errors");
        String result = "";
        for (int i = 0; i < errors.length(); i++) {
          // Line break entre mensagens
          if (i != 0) {
            result += "\n";
          }
          result += errors.get(i).toString();
        }
        throw new ErroConexaoException(-400, result);
      } else {
        super.checkStatus(statusCode, response);
      }
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final String getPath() {
    return "/conta/recuperar_senha.json";
  }

  @Override
  public final boolean useCache() {
    return false;
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
    throw (E) t;
  }
}
