/*
 * Fetches the promotion of one store and returns it as a Promocao whose loja is rebuilt from the
 * reply.
 */
package app.network;

import app.model.Loja;
import app.model.Promocao;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PromoRequest extends BaseRequest {
    public Loja loja;

    public PromoRequest(ConnectionListener requestListener, Loja loja, String apiKey) {
        super(requestListener, apiKey);
        this.loja = loja;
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
        // Needs a non-null loja; for loja.id 42 the path is /lojas/42/promo.json.
        return "/lojas/" + loja.id + "/promo.json";
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            JSONArray jsonArray = new JSONArray(body);
            // Only the first array element is read; an empty array makes getJSONObject(0) throw a
            // JSONException, which is rethrown unchanged.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONObject jsonPromo = jsonObject.getJSONObject("promo");
            Promocao promocao = new Promocao(jsonPromo);
            JSONObject jsonLoja = jsonPromo.getJSONObject("loja");
            // The store on the result comes from the nested "loja" of the reply, not from the loja
            // field passed in.
            promocao.loja = new Loja(jsonLoja);
            return promocao;
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    // Relança a exceção original sem encapsulá-la.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
