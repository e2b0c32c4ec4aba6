/*
 * Posts the fbToken and token fields as form data to a fixed account path, with caching turned
 * off, and builds a Cliente from the "cliente" object of the reply. Both fields are set by the
 * caller after construction and before the entity is built. A 401 becomes error -401, and a 400
 * becomes -400 with the server's messages joined by newlines. Other statuses fall through to
 * BaseRequest.
 */
package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.model.Cliente;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookLoginRequest extends BaseRequest {

    /**
     * Public and assigned after construction, since the constructor does not take it.
     */
    public String fbToken;

    public String token;

    public FacebookLoginRequest(ConnectionListener requestListener, String apiKey) {
        super(requestListener, apiKey);
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new BasicNameValuePair("fb_token", fbToken));
            nameValuePairs.add(new BasicNameValuePair("token", token));

            return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    @Override
    public final String getPath() {
        return "/conta/facebook.json";
    }

    /**
     * Returns false so the base class does not use its cache for this login request.
     */
    @Override
    public final boolean useCache() {
        return false;
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            if (new JSONObject(body).isNull("cliente")) {
                throw new ErroConexaoException(-1001);
            }

            JSONObject jCliente = new JSONObject(body).getJSONObject("cliente");

            return new Cliente(jCliente);
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    @Override
    public final void checkStatus(int statusCode, String responseBody) {
        try {
            if (statusCode == 401) {
                throw new ErroConexaoException(-401);
            } else if (statusCode == 400) {
                JSONArray errors = new JSONObject(responseBody).getJSONArray("errors");

                StringBuilder mensagem = new StringBuilder();

                // A newline goes before each entry after the first, and an empty array yields an
                // empty message; get(i).toString() also accepts entries that are not strings.
                for (int i = 0; i < errors.length(); i++) {
                    if (i != 0) {
                        mensagem.append("\n");
                    }
                    mensagem.append(errors.get(i).toString());
                }

                throw new ErroConexaoException(-400, mensagem.toString());
            } else {
                super.checkStatus(statusCode, responseBody);
            }
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    // Relança a exceção original sem encapsulá-la.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Rethrows the Throwable unchanged; the generic return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }

}
