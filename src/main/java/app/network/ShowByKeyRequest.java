package app.network;

import org.json.JSONObject;

import app.model.Espetaculo;
import app.util.StringUtils;

/**
 * Fetches one show by its key. The reply wraps the show under "espetaculo".
 */
public final class ShowByKeyRequest
extends KeyedGetRequest {
    public ShowByKeyRequest(RequestListener requestListener, String key, String authToken) {
        super(requestListener, key, authToken);
    }

    @Override
    public final String getPath() {
        return StringUtils.concat(android.support.v4.media.b_2.m("/api/v1/espetaculos/chave/"), this.key, ".json");
    }

    @Override
    public final Object parseResponse(String response) {
        JSONObject object = androidx.fragment.app.n_2.k(response, "espetaculo");
        return new Espetaculo(object);
    }
}
