/*
 * Builds one of three account calls, chosen by an integer mode. Modes 0 and 1 send an uncached
 * POST and expect a JSON object whose "cliente" field becomes a Cliente. Any other mode sends a
 * cacheable GET to the espetaculos listing and returns an ArrayList of Espetaculo. The same mode
 * drives useCache, getMethod, getPath, parseResponse and checkStatus, so a new mode needs a case
 * in each switch.
 */
package app.network;

import app.model.Cliente;
import app.model.Espetaculo;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountRequest extends BaseRequest {
	
	/**
	 * Fixed at construction; it selects the branch in every overridden method below.
	 */
	public final int mode;
	
	public AccountRequest(ConnectionListener listener, String cookie, int mode) {
		super(listener, cookie);
		this.mode = mode;
	}

	@Override
	public final boolean useCache() {
		// Only modes 0 and 1 opt out of the cache; every other value keeps true.
		boolean useCache = true;

		switch (mode) {
			case 0:
			case 1:
				useCache = false;
				break;
		}

		return useCache;
	}

	@Override
	public final String getMethod() {
		String method = null;
		
		switch (mode) {
		case 0:
		case 1:
			method = "POST";
			break;
		default:
			method = "GET";
			break;
		}

		return method;
	}

	@Override
	public final HttpEntity getEntity() {
		// No entity is returned, even for the two POST modes.
		HttpEntity entity = null;

		return entity;
	}

	@Override
	public final String getPath() {
		String path = null;

		switch (mode) {
		case 0:
			path = "/api/v1/conta/termos_de_uso/aceitar.json";
			break;
		case 1:
			path = "/conta/ntk/criar_cliente.json";
			break;
		default:
			path = "/espetaculos.json";
			break;
		}

		return path;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException,
			ErroConexaoException {
		Object onject = null;
		JSONObject cliente;
		
		switch (mode) {
		case 0: {
			// When "cliente" is missing or null, the call fails with -1001 before the object is read.
			if (new JSONObject(response).isNull("cliente")) {
				throw new ErroConexaoException(-1001);
			}
			cliente = new JSONObject(response).getJSONObject("cliente");
			onject = new Cliente(cliente);
			break;
		}

		case 1: {
			if (new JSONObject(response).isNull("cliente")) {
				throw new ErroConexaoException(-1001);
			}
			cliente = new JSONObject(response).getJSONObject("cliente");

			onject = new Cliente(cliente);
			break;
		}

		default: {
			// Expects a top-level array whose items each wrap the object under an "espetaculo"
			// key, e.g. [{"espetaculo":{...}}]; an item without that key throws JSONException.
			JSONArray jArray = new JSONArray(response);
			ArrayList<Espetaculo> espetaculos = new ArrayList<Espetaculo>();
			JSONObject jEspetaculo;

			for (int i = 0; i < jArray.length(); i++) {
				jEspetaculo = jArray.getJSONObject(i).getJSONObject("espetaculo");

				espetaculos.add(new Espetaculo(jEspetaculo));
			}
			
			onject = espetaculos;
			break;
		}
		}

		return onject;
	}

	@Override
	public final void checkStatus(int status, String response) throws Exception {
		switch (mode) {
			case 0:
				if (status == HttpStatus.SC_BAD_REQUEST) {
					// A 400 becomes a -400 error carrying the server's "errors" strings joined by
					// newlines. The ErroConexaoException thrown inside this try is not a
					// JSONException, so it passes through the catch.
					try {
						JSONObject jsonO = new JSONObject(response);
						JSONArray errors = jsonO.getJSONArray("errors");
						StringBuilder msg = new StringBuilder();
			
						for (int i = 0; i < errors.length() - 1; i++) {
							msg.append(errors.getString(i)).append("\n");
						}
						
						msg.append(errors.getString(errors.length() - 1));
						throw new ErroConexaoException(-400,
								msg.toString());
					} catch (JSONException e) {
						
						// Reached when the body is not JSON or lacks "errors". An empty array also
						// lands here, because getString(-1) then fails.
						throw new ErroConexaoException(-400);
					}
				}else{
					super.checkStatus(status, response);
				}
			break;
			
			case 1:
				// Mode 1 maps 401 and 409 to their own negative codes; other statuses go to the
				// shared check.
				if (status == HttpStatus.SC_UNAUTHORIZED) {
					throw new ErroConexaoException(-401);
				} else if (status == 409) {
					throw new ErroConexaoException(-409);
				} else {
					super.checkStatus(status, response);
				}
			break;
			default:
				super.checkStatus(status, response);
			break;
		}
	}
}
