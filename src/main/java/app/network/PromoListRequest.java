/*
 * Fetches the promotion list with a bodyless GET and sends the stored account cookie when one
 * exists. Each array item wraps its promotion under "promo". A non-null nested "loja" object
 * becomes that promotion's Loja.
 */
package app.network;

import android.content.Context;

import app.model.Loja;
import app.model.Promocao;
import app.session.AccountStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromoListRequest extends BaseRequest {

    public Context context;

    public PromoListRequest(Context context, ConnectionListener listener, String path) {
        super(listener, path);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();

        // Without a stored cookie the request goes out with only the base headers.
        if(AccountStorage.hasAccountCookie(context)) {
            headers.put("Cookie", AccountStorage.getAccountCookie(context));
        }

        return headers;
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
    public final String getPath() {
        return "/promos.json";
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONArray root = new JSONArray(response);
        List<Promocao> promocoes = new ArrayList<Promocao>();

        // Items keep server order, and an empty array yields an empty list. An item without a
        // "promo" object throws JSONException and no list is returned.
        for (int i = 0; i < root.length(); i++) {
            JSONObject detail = root.getJSONObject(i).getJSONObject("promo");
            Promocao promo = new Promocao(detail);

            // "loja" is optional. When it is absent or null, promo.loja is left as the Promocao
            // constructor set it.
            if (!detail.isNull("loja")) {
                JSONObject storeJson = detail.getJSONObject("loja");
                Loja store = new Loja(storeJson);
                promo.loja = store;
            }

            promocoes.add(promo);
        }
        return promocoes;
    }
}
