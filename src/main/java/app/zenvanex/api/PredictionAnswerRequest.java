/*
 * Sends a user's answer for a promotion as a form-encoded POST, with the session cookie, to the
 * promotion's answer-status endpoint. The activity is held only through a weak reference. A 400
 * reply becomes an ErroConexaoException carrying the server's error lines, or no message when they
 * cannot be read.
 */
package app.zenvanex.api;

import android.content.Context;
import android.util.Log;

import br.com.ralratro.zenvanex.PalpiteActivity;
import br.com.ralratro.zenvanex.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;

/**
 * Tarefa para enviar a resposta do palpite
 */
public final class PredictionAnswerRequest extends ApiTask
{
  /**
   * A WeakReference does not keep the activity alive. get() returns null once the activity has
   * been collected, and that null is what getHeaders then passes to SessionManager.getInstance.
   */
  public final WeakReference<Context> contextRef;
  public final Promocao promo;
  public final String answer;
  /**
   * Tag used for the warning logged when a 400 body cannot be read.
   */
  public static final String TAG = PredictionAnswerRequest.class.getSimpleName();

  public PredictionAnswerRequest(PalpiteActivity context, PalpiteActivity
    apiTaskListener, Promocao promo, String answer)
  {
    super(context, apiTaskListener);
    this.contextRef = new WeakReference<Context>(context);
    this.promo = promo;
    this.answer = answer;
  }

  @Override
  public final String getPath() {
    return "/promos/" + promo.id + "/resposta_status.json";
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Map.Entry<String, String>[] getHeaders() {
    return new Map.Entry[] {
      new AbstractMap.SimpleEntry("Cookie",
        SessionManager.getInstance(contextRef.get()).getCookie())
    };
  }

  @Override
  public final String getBody() {
    String result = "";
    // The answer is percent-encoded; a null answer is sent as "resposta=null".
    try {
      result = String.format("resposta=%s", URLEncoder.encode(String.valueOf(answer), "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    }
    return result;
  }

  @Override
  public final Object parseResponse(String response) {
    return null;
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final void handleError(int code, String response) {
    try {
      if (code == 400) {
        String errorMessage;
        int arrayLength;
        int separatorIndex;
        try {
          final JSONObject errosJson = new JSONObject(response);
          // getJSONArray throws when "errors" is absent, null or not an array, which sends control
          // to the catch below.
          final JSONArray jsonArray = errosJson.getJSONArray("errors");
          final StringBuilder builder = new StringBuilder();
          for (separatorIndex = 0, arrayLength = jsonArray.length();
               separatorIndex < arrayLength; separatorIndex++)
          {
            builder.append(jsonArray.getString(separatorIndex));
            // A newline goes only between entries, so ["a","b"] gives "a\nb".
            if (separatorIndex < arrayLength - 1) {
              builder.append('\n');
            }
          }
          errorMessage = builder.toString();
          // ErroConexaoException is not a JSONException, so it passes the inner catch and reaches
          // the outer one.
          throw new ErroConexaoException(-400,
            errorMessage);
        } catch (JSONException e) {
          // An unreadable body is logged, then reported as -400 without a message.
          Log.w(TAG, "trataErro", e);
          throw new ErroConexaoException(-400);
        }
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
