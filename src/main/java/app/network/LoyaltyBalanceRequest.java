/*
 * Fetches the loyalty balance with an uncached GET to /fidelidade/saldo.json, sending the session
 * cookie through the base headers, and turns the "cliente" object of the reply into a Cliente.
 */
package app.network;

import app.model.Cliente;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoyaltyBalanceRequest extends BaseRequest {
		
	public LoyaltyBalanceRequest(ConnectionListener listener, String cookie) {
		super(listener, cookie);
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
		return "/fidelidade/saldo.json";
	}

	@Override
	public final Object parseResponse(String response) throws JSONException,
			ErroConexaoException {
		// When "cliente" is missing or null, the call fails with -1001.
		if (new JSONObject(response).isNull("cliente")) {
			throw new ErroConexaoException(-1001);
		}
		JSONObject jResponse = new JSONObject(response).getJSONObject("cliente");
		return new Cliente(jResponse);
	}

	@Override
	public final boolean useCache() {
		// Always false, so the offline only-if-cached header is never added and a balance is never
		// served from cache.
		return false;
	}

}
