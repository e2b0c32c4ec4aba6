/*
 * Submits a receipt by POSTing nfeUrl to "/fidelidade/recibos.json" as the form field
 * recibo[url_nfe]. getEntity returns the body as a StringEntity, and writeBody writes the same
 * text directly to an output stream. HTTP 400 becomes ErroConexaoException(-400) with the server's
 * "errors" joined by newlines. Other statuses go to the base check, and a successful reply gives
 * null.
 */
package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SendReceiptRequest
extends BaseRequest {
    public String nfeUrl;

    public SendReceiptRequest(ConnectionListener requestListener, String nfeUrl, String authToken) {
        super(requestListener, authToken);
        this.nfeUrl = nfeUrl;
    }

    @Override
    public final void checkStatus(int status, String body) throws Exception {
        if (status == 400) {
            String message = "";
            // As in the receipt list request, the 400 body must be a JSON object. A missing or
            // null "errors" yields an empty message.
            JSONObject object = new JSONObject(body);
            if (!object.isNull("errors")) {
                JSONArray errors = object.getJSONArray("errors");
                for (int i = 0; i < errors.length(); ++i) {
                    if (!message.isEmpty()) {
                        message = message + "\n";
                    }
                    message = message + errors.getString(i);
                }
            }
            throw new ErroConexaoException(-400, message);
        }
        super.checkStatus(status, body);
    }

    @Override
    public final HttpEntity getEntity() throws Exception {
        // Only the value is URL-encoded, so "a?p=1&q=2" becomes
        // "recibo[url_nfe]=a%3Fp%3D1%26q%3D2". This keeps the & and = inside the URL from
        // splitting the form field.
        return new StringEntity(String.format("recibo[url_nfe]=%s", URLEncoder.encode(this.nfeUrl, "UTF-8")));
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/fidelidade/recibos.json";
    }

    @Override
    public final Object parseResponse(String response) {
        return null;
    }

    @Override
    public final void writeBody(OutputStream outputStream) throws IOException {
        // This builds the same text as getEntity, so the two paths send the same body.
        String body = String.format("recibo[url_nfe]=%s", URLEncoder.encode(this.nfeUrl, "UTF-8"));
        if (body != null) {
            // The writer encodes the text as UTF-8 and is closed together with the stream. The
            // body must therefore be complete after this single write.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(body);
            writer.flush();
            writer.close();
            outputStream.close();
        }
    }
}
