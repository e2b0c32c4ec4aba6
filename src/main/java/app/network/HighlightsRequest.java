package app.network;

import app.model.Cupom;
import app.model.Evento;
import app.model.Filme;
import app.model.NewsItem;
import app.model.Promocao;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the home highlights: one event, film, promotion, news item and coupon, each optional.
 * The result is an ArrayList in the server's order; the element's class tells which card it
 * fills.
 */
public final class HighlightsRequest extends BaseRequest {

    public HighlightsRequest(ConnectionListener listener) {
        // The highlights are the same for everyone, so no account cookie is sent.
        super(listener, "");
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
        return "/destaques.json";
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONArray root = new JSONArray(response);
        ArrayList<Object> destaques = new ArrayList<Object>();

        for (int i = 0; i < root.length(); i++) {
            // Each element wraps one highlight under its kind; an unknown kind is skipped.
            JSONObject item = root.getJSONObject(i);
            if (!item.isNull("evento")) {
                destaques.add(new Evento(item.getJSONObject("evento")));
            } else if (!item.isNull("filme")) {
                destaques.add(new Filme(item.getJSONObject("filme")));
            } else if (!item.isNull("promo")) {
                destaques.add(new Promocao(item.getJSONObject("promo")));
            } else if (!item.isNull("noticia")) {
                destaques.add(new NewsItem(item.getJSONObject("noticia")));
            } else if (!item.isNull("cupom")) {
                destaques.add(new Cupom(item.getJSONObject("cupom")));
            }
        }
        return destaques;
    }
}
