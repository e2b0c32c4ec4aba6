/*
 * Fetches one Espetaculo by key through KeyedGetRequest. The key is placed in
 * "/api/v1/espetaculos/chave/<key>.json", and the model is built from the reply's "espetaculo"
 * object.
 */
package app.network;

import org.json.JSONObject;

import app.model.Espetaculo;

public final class ShowByKeyRequest
extends KeyedGetRequest {
    public ShowByKeyRequest(ConnectionListener requestListener, String key, String authToken) {
        super(requestListener, key, authToken);
    }

    @Override
    public final String getPath() {
        return "/api/v1/espetaculos/chave/" + this.key + ".json";
    }

    @Override
    public final Object parseResponse(String response) throws Exception {
        // No null check is made here, so a reply without "espetaculo" throws a JSONException.
        JSONObject object = new JSONObject(response).getJSONObject("espetaculo");
        return new Espetaculo(object);
    }
}
