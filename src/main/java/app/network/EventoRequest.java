/*
 * Fetches a single event by the id of an Evento already held, using a plain GET with no body, and
 * returns a fresh Evento built from the "evento" object of the reply.
 */
package app.network;


import app.model.Evento;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public final class EventoRequest extends BaseRequest {

  public Evento event;

  public EventoRequest(ConnectionListener listener, Evento event, String url) {
    super(listener, url);
    this.event = event;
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
    // The path depends on event.id, so event must be non-null before the request runs.
    return "/eventos/" + event.id + ".json";
  }

  @Override
  public final Object parseResponse(String jsonString) throws Exception {
    JSONObject eventoJson = new JSONObject(jsonString).getJSONObject("evento");
    return new Evento(eventoJson);
  }
}
