/*
 * Fetches the loyalty statement with an uncached, bodyless GET and returns it as a Cliente built
 * from the "cliente" object. It throws code -1001 when that object is null or absent. A 400 reply
 * becomes code -400, carrying the server's "errors" messages joined by newlines. Other statuses go
 * on to the BaseRequest check.
 */
package app.network;

import app.model.Cliente;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoyaltyStatementRequest extends BaseRequest {
    public LoyaltyStatementRequest(ConnectionListener listener, String urlBase) {
        super(listener, urlBase);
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
    public final boolean useCache() {
        return false;
    }

    @Override
    public final String getPath() {
        return "/fidelidade/extrato.json";
    }

    @Override
    public final Object parseResponse(String response) throws JSONException, ErroConexaoException {
        if (new JSONObject(response).isNull("cliente")) {
            throw new ErroConexaoException(-1001);
        }

        JSONObject root = new JSONObject(response).getJSONObject("cliente");
        return new Cliente(root);
    }

    @Override
    public final void checkStatus(int statusCode, String body) throws Exception {
        if (statusCode == 400) {
            String errorMsg = "";
            try {
                JSONObject json = new JSONObject(body);

                if (!json.isNull("errors")) {
                    JSONArray errors = json.getJSONArray("errors");
                    for (int i = 0; i < errors.length(); i++) {
                        // A newline goes before each message once errorMsg is non-empty, so
                        // ["a","b"] gives "a\nb" and ["","b"] gives "b". An empty or absent array
                        // gives an empty message.
                        if (!errorMsg.equalsIgnoreCase("")) {
                            errorMsg += "\n";
                        }

                        errorMsg += errors.getString(i);
                    }
                }
            } catch (JSONException e) {
                // A body that is not JSON still ends in -400, with an empty or partial message.
                e.printStackTrace();
            }

            throw new ErroConexaoException(-400, errorMsg);
        }

        super.checkStatus(statusCode, body);
    }
}
