package app.network;

import androidx.fragment.app.n_2;

import app.model.Evento;

import org.json.JSONObject;

public final class EventoChaveRequest extends KeyedGetRequest {

  public EventoChaveRequest(RequestListener listener, String key, String url) {
    super(listener, key, url);
  }

  @Override
  public final String getPath() {
    // The key is placed in the path as given, for example "abc" gives
    // "/api/v1/eventos/chave/abc.json".
    return "/api/v1/eventos/chave/" + key + ".json";
  }

  @Override
  public final Object parseResponse(String jsonString) {
    JSONObject eventoJson = n_2.k(jsonString, "evento");
    return new Evento(eventoJson);
  }
}
