package app.requests;

import android.content.Context;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Asks Parkmonit whether the garage may use the framework. 200 means released; 403 means the
 * garage is blocked (MBFrameworkEstacionamento then keeps the screens closed). Authorised by the
 * garage's tracking id, as the metrics are.
 */
public final class ConexaoBloqueioGaragem extends TaskResult {
    public final String garagemId;
    public final String trackingId;

    public ConexaoBloqueioGaragem(Context context, ConexaoListener listener, String garagemId, String trackingId) {
        super(context, listener);
        this.garagemId = garagemId;
        this.trackingId = trackingId;
    }

    @Override
    public final String getBaseUrl() {
        return context.getString(R.string.base_url_parkmonit);
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        return "/api/v1/garagens/" + garagemId + "/bloqueio";
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + trackingId);
        return headers;
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final Object parseResponse(String responseBody) {
        return responseBody;
    }
}
