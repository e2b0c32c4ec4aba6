/*
 * Requests a card tokenization session with a JSON POST carrying a fixed redirect URL and the
 * establishment id. parseResponse stores tokenizationId and url on the instance and also returns
 * the whole JSON object, so either can be read after completion. getParameters returns the same
 * string as getPath.
 */
package app.requests;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

import app.parking.ui.CartaoCallback;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class TokenizationRequest extends TaskResult {
    public String establishmentId;
    public String tokenizationId;
    public String url;

    public TokenizationRequest(PagarTicketNeposActivity activity, CartaoCallback callback) {
        super(activity, callback);
        // The id is read once here, so a garage change after construction does not reach the body.
        establishmentId = MBFrameworkEstacionamento.getInstance(activity).getMBGaragemNepos().getIdEstacionamento();
    }

    @Override
    public final String getBaseUrl() {
        return getNeposBaseUrl();
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/Validacao/v1/SolicitarToken";
    }

    @Override
    public final String getParameters() {
        return "/Validacao/v1/SolicitarToken";
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("redirectUrl", "https://www.pagamento.example/");
            body.put("idEstacionamento", establishmentId);
            // JSONObject.toString escapes slashes as \/, and the replace restores plain slashes in
            // the redirect URL.
            return new StringEntity(body.toString().replace("\\/", "/"), "UTF-8");
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        JSONObject json = new JSONObject(responseBody);
        // getString throws JSONException when a field is missing. tokenizationId is assigned
        // before url is read, so a reply without url still leaves tokenizationId set.
        tokenizationId = json.getString("tokenizationId");
        url = json.getString("url");
        return json;
    }

    /** Relança a exceção sem exigir sua declaração. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
