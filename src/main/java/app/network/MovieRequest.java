/*
 * Fetches a movie by key through KeyedGetRequest, which stores the key, and returns the reply's
 * "filme" object as a Filme.
 */
package app.network;

import app.model.Filme;

import org.json.JSONObject;

public final class MovieRequest extends KeyedGetRequest {

    public MovieRequest(final ConnectionListener requestListener, final String apiKey, final String movieKey) {
        super(requestListener, apiKey, movieKey);
    }

    @Override
    public final String getPath() {
        // For key "abc" the path is /api/v1/filmes/chave/abc.json.
        return "/api/v1/filmes/chave/" + this.key + ".json";
    }

    @Override
    public final Object parseResponse(final String body) {
        try {
            final JSONObject jFilme = new JSONObject(body).getJSONObject("filme");

            return new Filme(jFilme);
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    // Relança a exceção original sem encapsulá-la.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
