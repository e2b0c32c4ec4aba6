/*
 * Records that the terms were accepted by POSTing the acceptance time as a form field, and returns
 * the updated Cliente from the reply. Conflicts become -409, and both 400 and 422 become -400 with
 * the server's error list joined by newlines. Replies are never cached.
 */
package app.network;


import app.model.Cliente;
import app.util.DateFormatter;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TermoAceiteRequest extends BaseRequest {

  /**
   * Milliseconds-style timestamp formatted by DateFormatter; zero or negative means no time is
   * sent.
   */
  public final long termAcceptedAt;

  public TermoAceiteRequest(ConnectionListener listener, String url, long termAcceptedAt) {
    super(listener, url);
    this.termAcceptedAt = termAcceptedAt;
  }

  @Override
  public final boolean useCache() {
    return false;
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final HttpEntity getEntity() {
    List<NameValuePair> params = new ArrayList<>();
    // With termAcceptedAt of 0 the form is posted with no parameters at all.
    if (termAcceptedAt > 0) {
      params.add(new BasicNameValuePair("termo_aceito_em", DateFormatter.format(termAcceptedAt)));
    }
    try {
      return new UrlEncodedFormEntity(params, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public final String getPath() {
    return "/api/v1/nepos.json";
  }

  @Override
  public final void checkStatus(int statusCode, String response) {
    try {
      if (statusCode == 409) {
        throw new ErroConexaoException(-409);
      } else if (statusCode == 400 || statusCode == 422) {
        JSONObject bodyJson = new JSONObject(response);
        StringBuilder sb = new StringBuilder();
        JSONArray errors = bodyJson.getJSONArray("errors");
        // Joins all but the last error with a trailing newline, then appends the last, e.g.
        // ["x","y","z"] gives "x\ny\nz".
        for (int i = 0; i < errors.length() - 1; i++) {
          sb.append(errors.getString(i)).append('\n');
        }
        sb.append(errors.getString(errors.length() - 1));
        throw new ErroConexaoException(-400, sb.toString());
      } else {
        super.checkStatus(statusCode, response);
      }
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public final Object parseResponse(String jsonString) {
    try {
      // A missing or null "cliente" is reported as -1001.
      if (new JSONObject(jsonString).isNull("cliente")) {
        throw new ErroConexaoException(-1001);
      }
      JSONObject clienteJson = new JSONObject(jsonString).getJSONObject("cliente");
      return new Cliente(clienteJson);
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
    throw (E) t;
  }
}
