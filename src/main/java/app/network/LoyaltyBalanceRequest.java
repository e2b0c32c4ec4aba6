package app.network;

import app.model.Cliente;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the loyalty balance with a GET that always skips the cache.
 */
public final class LoyaltyBalanceRequest extends BaseRequest {
		
	public LoyaltyBalanceRequest(RequestListener listener, String cookie) {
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
		// When n_2.q holds for "cliente", the call fails with -1001.
		if (androidx.fragment.app.n_2.q(response, "cliente")) {
			throw new ErroConexaoException(-1001);
		}
		JSONObject jResponse = androidx.fragment.app.n_2.k(response, "cliente");
		return new Cliente(jResponse);
	}

	@Override
	public final boolean useCache() {
		return false;
	}

}
