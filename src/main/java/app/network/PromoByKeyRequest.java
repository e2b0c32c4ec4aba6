/*
 * Looks up a single promotion by key with an uncached GET to /api/v1/promos/chave/<key>.json. It
 * builds a Promocao from the reply's "promo" object, and a reply without that object throws
 * JSONException.
 */
package app.network;

import app.model.Promocao;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromoByKeyRequest extends KeyedGetRequest {
    public PromoByKeyRequest(ConnectionListener listener, String urlBase, String key) {
        super(listener, urlBase, key);
    }

    @Override
    public final String getPath() {
        return "/api/v1/promos/chave/" + key + ".json";
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONObject root = new JSONObject(response).getJSONObject("promo");
        return new Promocao(root);
    }
}
