/*
 * Registers a receipt for a promotion by sending its url and the vendor as a form-encoded POST
 * with the session cookie. The response body is ignored. A 400 reply becomes an
 * ErroConexaoException whose message joins the server's "errors" lines with newlines.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;

public final class InvoiceUrlRequest extends ApiTask
{
  public Context context;
  public String url;
  /**
   * Not set by the constructor. It must be assigned before getBody runs, because URLEncoder.encode
   * needs a non-null value.
   */
  public String vendor;
  public Promocao promo;

  public InvoiceUrlRequest(Context context, ApiTaskListener apiTaskListener, Promocao promo, String
    url)
  {
    super(context, apiTaskListener);
    this.context = context;
    this.promo = promo;
    this.url = url;
  }

  @Override
  public final String getPath() {
    return "/promos/" + promo.id + "/notas.json";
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
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final String getBody() {
    String result;
    try {
      ArrayList<String> params = new ArrayList<String>();
      params.add(URLEncoder.encode(url, "UTF-8"));
      params.add(URLEncoder.encode(vendor, "UTF-8"));
      // toArray yields an Object[] that String.format takes as its varargs, filling url first and
      // then vendor.
      result = String.format("nota[url_nfe]=%s&nota[vendedor]=%s", params.toArray());
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    }
    return result;
  }

  @Override
  public final Object parseResponse(String response) {
    // Nothing is parsed, so a success carries a null result.
    return null;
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
          // Newlines go only between messages, so ["a","b"] gives "a\nb".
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
