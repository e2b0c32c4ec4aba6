/*
 * Fetches either the event list or the film list with a bodyless GET, chosen by the mode given at
 * construction: 0 means events and any other value means films. parseResponse reads a JSON array
 * whose items wrap each record under "evento" or "filme", and builds Evento or Filme objects in
 * the same order.
 */
package app.network;

import app.model.Evento;
import app.model.Filme;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventsOrMoviesRequest extends BaseRequest {
    /**
     * MOVIE_MODE (1) matters only to useCache, because getPath and parseResponse test just
     * EVENT_MODE. A mode such as 2 fetches films, yet it does not fall under the film no-cache
     * rule.
     */
    private final int EVENT_MODE = 0;
    private final int MOVIE_MODE = 1;
    public final int mode;

    public EventsOrMoviesRequest(ConnectionListener listener, String url, int mode) {
        super(listener, url);
        this.mode = mode;
    }

    @Override
    public final boolean useCache() {
        if (mode == MOVIE_MODE) {
            return false;
        }
        // Film requests are never cached. Other modes are cached unless this object is an
        // AuthenticatedRequest.
        if (((Object) this) instanceof AuthenticatedRequest) {
            return false;
        } else {
            return true;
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
        if (mode == EVENT_MODE) {
            return "/eventos.json";
        } else {
            return "/filmes.json";
        }
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        if (mode == EVENT_MODE) {
            JSONArray root = new JSONArray(response);
            ArrayList<Evento> eventList = new ArrayList<Evento>();

            for (int i = 0; i < root.length(); i++) {
                // Each item must be an object holding "evento", so [{"evento":{...}}] yields a
                // one-element list. An empty array yields an empty list.
                JSONObject detail = root.getJSONObject(i).getJSONObject("evento");
                eventList.add(new Evento(detail));
            }
            return eventList;
        } else {
            JSONArray jsonMovies = new JSONArray(response);
            ArrayList<Filme> filmes = new ArrayList<Filme>();
            for (int i = 0; i < jsonMovies.length(); i++) {
                JSONObject jsonFilme = jsonMovies.getJSONObject(i).getJSONObject("filme");
                filmes.add(new Filme(jsonFilme));
            }
            return filmes;
        }
    }
}
