/*
 * Fetches one event by key and converts the "evento" object of the JSON reply into an Evento
 * model.
 */
package app.network;


import app.model.Evento;

import org.json.JSONObject;

public final class EventoChaveRequest extends KeyedGetRequest {

  public EventoChaveRequest(ConnectionListener listener, String key, String url) {
    super(listener, key, url);
  }

  @Override
  public final String getPath() {
    // The inherited key is inserted as is, e.g. key "abc" gives "/api/v1/eventos/chave/abc.json".
    return "/api/v1/eventos/chave/" + key + ".json";
  }

  @Override
  public final Object parseResponse(String jsonString) throws Exception {
    // A reply without an "evento" object makes getJSONObject throw, which propagates to the
    // caller.
    JSONObject eventoJson = new JSONObject(jsonString).getJSONObject("evento");
    return new Evento(eventoJson);
  }
}
