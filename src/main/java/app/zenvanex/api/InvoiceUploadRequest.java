/*
 * Uploads a receipt image for a promotion as a multipart/form-data POST. getHeaders declares the
 * multipart boundary and the session cookie. getBody returns null because writeBody streams the
 * parts itself: the vendor text field, then the bitmap compressed as JPEG, then the closing
 * boundary. A 400 reply becomes an ErroConexaoException built from the "errors" array.
 */
package app.zenvanex.api;

import android.content.Context;
import android.graphics.Bitmap;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;

public final class InvoiceUploadRequest extends ApiTask
{
  /**
   * The same constant appears in the Content-Type header and in every part delimiter, so the two
   * must match.
   */
  private static final String BOUNDARY = "1346679i7d159c1302d0y0";

  public Context context;
  public Bitmap image;
  public Promocao promo;
  /**
   * Not set by the constructor. Callers assign it before the body is written; otherwise
   * PrintWriter writes the text "null".
   */
  public String vendor;

  public InvoiceUploadRequest(Context context, ApiTask.ApiTaskListener apiTaskListener,
                              Promocao promo, Bitmap image)
  {
    super(context, apiTaskListener);
    this.context = context;
    this.promo = promo;
    this.image = image;
  }

  @Override
  public final String getPath() {
    return "/promos/" + promo.id + "/notas.json";
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Map.Entry<String, String>[] getHeaders() {
    return new Map.Entry[] {
      new AbstractMap.SimpleEntry("Content-Type",
        "multipart/form-data;boundary=" + BOUNDARY),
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
    // No string body; writeBody produces the whole content.
    return null;
  }

  @Override
  public final void writeBody(OutputStream os) {
    PrintWriter writer;
    final String LINEBREAK = "\r\n";
    final String TWOHYPHENS = "--";
    try {
      // Autoflush applies only to println, printf and format, not append, so the explicit flush
      // calls below are needed.
      writer = new PrintWriter(new OutputStreamWriter(os, "UTF-8"), true);
      writer.append(TWOHYPHENS).append(BOUNDARY).append(LINEBREAK);
      writer.append("Content-Disposition: form-data; name=\"nota[vendedor]\"").append(LINEBREAK);
      writer.append(LINEBREAK);
      writer.append(vendor).append(LINEBREAK);
      writer.append(TWOHYPHENS).append(BOUNDARY).append(LINEBREAK);
      writer.append("Content-Disposition: form-data; name=\"nota[imagem]\"; filename=\"imagem\"")
        .append(LINEBREAK);
      writer.append("Content-Type: image/jpeg").append(LINEBREAK);
      writer.append("Content-Transfer-Encoding: binary").append(LINEBREAK);
      writer.append(LINEBREAK);
      // The text buffered in the writer must reach os before compress writes JPEG bytes straight
      // to os. Without this flush the part headers would land after the image.
      writer.flush();
      // Quality 70 on the 0 to 100 scale.
      image.compress(Bitmap.CompressFormat.JPEG, 70, os);
      writer.append(LINEBREAK);
      writer.flush();
      writer.append(TWOHYPHENS).append(BOUNDARY).append(TWOHYPHENS)
        .append(LINEBREAK);
      // Closing the writer also closes os, so this method ends the stream it was given.
      writer.close();
      os.close();
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    } catch (IOException ie) {
      throw sneakyThrow(ie);
    }
  }

  @Override
  public final Object parseResponse(String response) {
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
          for (int i = 0; i < jsonArray.length(); i++) {
            // Messages are joined with newlines, so ["a","b"] gives "a\nb". An absent "errors" key
            // gives an empty message.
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
      // Rethrows unchecked, including the ErroConexaoException built above.
      throw sneakyThrow(e);
    }
  }

  // Relança a exceção sem precisar declará-la
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
