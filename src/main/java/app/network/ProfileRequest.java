/*
 * Loads the customer profile for the given authToken with a GET to "/conta/me.json" and builds a
 * Cliente from the reply's "cliente" object. The doInBackground and onPostExecute overrides only
 * call through to BaseRequest. A missing or null "cliente" raises ErroConexaoException(-1001), and
 * useCache returns false.
 */
package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import app.model.Cliente;

public final class ProfileRequest
extends BaseRequest {
    public ProfileRequest(ConnectionListener requestListener, String authToken) {
        super(requestListener, authToken);
    }

    @Override
    public final Integer doInBackground(Void... params) {
        return super.doInBackground(params);
    }

    @Override
    public final void onPostExecute(Integer result) {
        super.onPostExecute(result);
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        return "/conta/me.json";
    }

    @Override
    public final Object parseResponse(String response) throws Exception {
        // A reply like {"cliente":null} or {} throws -1001. Otherwise the reply is parsed again to
        // hand the object to Cliente.
        if (new JSONObject(response).isNull("cliente")) throw new ErroConexaoException(-1001);
        JSONObject object = new JSONObject(response).getJSONObject("cliente");
        return new Cliente(object);
    }

    @Override
    public final boolean useCache() {
        return false;
    }
}
