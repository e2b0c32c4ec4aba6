/*
 * Sends a GET for one ticket through the LinkcAuthRequest base and turns the whole JSON reply, not
 * a nested key, into a Permanencia.
 */
package app.network;

import android.app.Application;

import app.model.Permanencia;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Tarefa de consulta de ticket digital (permanência).
 */
public final class PermanenciaRequest extends LinkcAuthRequest {

    public String ticket;

    public PermanenciaRequest(ConnectionListener requestListener, Application application, String ticket) {
        super(requestListener, application);
        this.ticket = ticket;
    }

    @Override
    public final String getRequestBody() {
        // The request body hook returns the path with its query, so for ticket "123" both this
        // method and getPath give "/permanencias?ticket=123".
        return this.getPath();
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
        // A null ticket becomes the text "null" through string concatenation.
        return "/permanencias?ticket=" + ticket;
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            JSONObject jPermanencia = new JSONObject(body);
            Permanencia permanencia = new Permanencia(jPermanencia);
            return permanencia;
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    // Relança a exceção original sem encapsulá-la.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
