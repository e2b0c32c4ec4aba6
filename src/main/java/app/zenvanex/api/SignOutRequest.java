/*
 * Logs the client out by posting the stored token in a form body, with the session cookie, to the
 * sign-out endpoint. The response body is not parsed, so the result is null.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.zenvanex.PromocoesActivity;

import java.util.AbstractMap;
import java.util.Map;

import br.com.ralratro.zenvanex.model.SessionManager;

/**
 * Tarefa do logout dos clientes
 */
public final class SignOutRequest extends ApiTask
{
  public Context context;
  public String token;

  public SignOutRequest(PromocoesActivity context, PromocoesActivity apiTaskListener, String token)
  {
    super(context, apiTaskListener);
    this.context = context;
    this.token = token;
  }

  @Override
  public final Object parseResponse(String response) {
    return null;
  }

  @Override
  public final String getPath() {
    return "/easy_promo/clientes/sign_out.json";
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
    String body;
    body = "token=";
    // String concatenation turns a null token into "token=null". The token is not percent-encoded.
    body += this.token;
    return body;
  }
}
