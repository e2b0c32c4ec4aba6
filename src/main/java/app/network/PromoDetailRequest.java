/*
 * Reloads one promotion by id with a bodyless GET and returns a new Promocao built from the
 * reply's "promo" object. The Promocao passed in supplies only the id.
 */
package app.network;

import app.model.Promocao;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromoDetailRequest extends BaseRequest {
    public Promocao promo;

    public PromoDetailRequest(ConnectionListener listener, Promocao promo, String urlBase) {
        super(listener, urlBase);
        this.promo = promo;
    }

    @Override
    public final String getPath() {
        // Id 42 gives /promos/42.json; promo must be non-null by the time the path is built.
        return "/promos/" + promo.id + ".json";
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONObject root = new JSONObject(response).getJSONObject("promo");
        return new Promocao(root);
    }
}
