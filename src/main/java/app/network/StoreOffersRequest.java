/*
 * Fetches the offers of one store with a GET and returns them as a list of Oferta. The store's id
 * is placed in the path. Each array element's "oferta" object builds an Oferta, keeping the order
 * of the reply.
 */
package app.network;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Loja;
import app.model.Oferta;

public final class StoreOffersRequest
extends BaseRequest {
    public Loja store;

    public StoreOffersRequest(ConnectionListener requestListener, Loja store, String authToken) {
        super(requestListener, authToken);
        this.store = store;
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        // store must be non-null. A store with id 42 gives "/lojas/42/ofertas.json".
        return "/lojas/" + this.store.id + "/ofertas.json";
    }

    @Override
    public final Object parseResponse(String response) throws Exception {
        // The reply must be a top-level JSON array, and every element must hold an "oferta"
        // object.
        JSONArray array = new JSONArray(response);
        ArrayList<Oferta> arrayList = new ArrayList<Oferta>();
        for (int i = 0; i < array.length(); ++i) {
            // Each item wraps an "oferta". A nested "loja" that is present and not null becomes
            // oferta.loja. Otherwise store keeps the value that Oferta gave it.
            JSONObject offerJson = array.getJSONObject(i).getJSONObject("oferta");
            Oferta oferta = new Oferta(offerJson);
            if (!offerJson.isNull("loja")) {
                JSONObject storeJson = offerJson.getJSONObject("loja");
                oferta.loja = new Loja(storeJson);
            }
            arrayList.add(oferta);
        }
        return arrayList;
    }
}
