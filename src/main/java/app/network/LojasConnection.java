package app.network;

import app.model.Loja;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches the store list of one mall area, food-court stores or the others. The reply is
 * [ {"loja": {...}} ] and becomes an ArrayList of Loja, which the list screens cache per area and
 * type.
 */
public class LojasConnection extends BaseRequest {
    public boolean alimentacao;
    public String area;

    public LojasConnection(ConnectionListener listener, boolean alimentacao, String area, String cookie) {
        super(listener, cookie);
        this.alimentacao = alimentacao;
        this.area = area;
    }

    /**
     * For example "?area=Piso%201&alimentacao=false". Subclasses filter the list otherwise.
     */
    public String buildQuery() {
        try {
            return "?area=" + URLEncoder.encode(area == null ? "" : area, "UTF-8") + "&alimentacao=" + alimentacao;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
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
        return "/lojas.json" + buildQuery();
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONArray root = new JSONArray(response);
        ArrayList<Loja> lojas = new ArrayList<Loja>();

        for (int i = 0; i < root.length(); i++) {
            // Each element wraps its store under "loja"; a missing wrapper fails the whole list.
            lojas.add(new Loja(root.getJSONObject(i).getJSONObject("loja")));
        }
        return lojas;
    }
}
