/*
 * Base for calls to a second service that authenticates with a bearer token from a
 * client-credentials grant. getHeaders reads the token from shared preferences. Only when none is
 * stored does it POST to the service's /token endpoint with Basic credentials built from the API
 * key, then stores whatever token results. buildUrl prefixes the subclass path with the same
 * service's base URL. Failures while getting the token do not throw; they leave a text in
 * errorMessage for callers to inspect.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.ui.RalratroApp;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoMobilicidadeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthenticatedRequest extends HttpTask {

	public Context context;
	/**
	 * Stays null unless token retrieval in getHeaders fails; it then holds a formatted resource
	 * message with the HTTP status or the exception's text.
	 */
	public String errorMessage;

	public AuthenticatedRequest(Context context, ConnectionListener listener) {
		super(listener);
		this.context = context;
		errorMessage = null;
	}

	/**
	 * Constrói {@code header} de autenticação Basic utilizada na logica de
	 * segurança do AUTHORIZATION
	 * 
	 * @param apiKey
	 *            Chave de acesso utilizada pelos webservices
	 * @return {@code String} no formato Basic utilizado no
	 *         {@code HTTP_AUTHORIZATION}
	 */
	public static String buildBasicAuth(String apiKey) {
		// Returns null when apiKey is null. Otherwise the "apiKey:secret" pair is Base64-encoded
		// without line breaks, since the Basic scheme needs a single header line.
		String auth = null;
		if (apiKey != null) {
			auth = "Basic "
					+ Base64.encodeToString(
							(String.format("%s:%s", apiKey, "<client-secret>")).getBytes(),
							Base64.NO_WRAP);
		}

		return auth;
	}

	/**
	 * @return {@code String} com a ApiKey para os webservices
	 */
	public static String getApiKey() {
		return RalratroApp.appContext.getResources().getString(R.string.mobilicidade_api_key);
	}

	public static void throwConnectionError(int statusCode, String message)
			throws ErroConexaoMobilicidadeException {
		throw new ErroConexaoMobilicidadeException(statusCode, message);
	}

	@Override
	public final Map<String, String> getHeaders() {
		SharedPreferences prefs;
		String token = null, url = null;
		HttpURLConnection cnn = null;

		prefs = context.getSharedPreferences(
				context.getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix),
				Context.MODE_PRIVATE);
		token = prefs.getString(context.getString(R.string.mobilicidade_access_token), null);
		// Sem token salvo: solicita um novo ao servidor e guarda o resultado
		if (token == null) {
			url = RalratroApp.appContext.getResources().getString(
					R.string.base_url_mobilicidade)
					+ "/token";

			int status;
			try {

				cnn = (HttpURLConnection) new URL(url).openConnection();

				cnn.setRequestMethod("POST");
				cnn.setRequestProperty("Authorization", buildBasicAuth(getApiKey()));
				cnn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				cnn.setDoInput(true);
				// The connect timeout is 360000 ms, six minutes; reads give up after 60 seconds.
				cnn.setConnectTimeout(360000);
				cnn.setReadTimeout(60000);
				cnn.setDoOutput(true);

				OutputStream os = cnn.getOutputStream();
				os.write("grant_type=client_credentials".getBytes());
				os.flush();
				os.close();

				// Some HttpURLConnection implementations throw on a 401 challenge. Asking for the
				// code again recovers the status, so a 401 becomes an ordinary error message while
				// other I/O failures propagate to the catch below.
				try {
					status = cnn.getResponseCode();
				} catch (IOException ex) {
					status = cnn.getResponseCode();
					if (status != HttpStatus.SC_UNAUTHORIZED)
						throw ex;
				}

				if (status != HttpStatus.SC_OK) {
					errorMessage = context.getString(
							R.string.ga_nao_foi_possivel_obter_accesstoken, status);
				} else {
					InputStream is;
					if (status < HttpStatus.SC_BAD_REQUEST)
						try {
							is = cnn.getInputStream();
						} catch (Exception ex) {
							is = null;
							ex.printStackTrace();
						}
					else
						try {
							is = cnn.getErrorStream();
						} catch (Exception ex) {
							is = null;
							ex.printStackTrace();
						}

					if (is != null) {

						String body = HttpTask.readBody(is);

						JSONObject jo = new JSONObject(body);

						// The token is read from "token" only when "access_token" is the boolean
						// true; a missing or non-boolean field throws JSONException, which is
						// recorded below.
						if (jo.getBoolean("access_token")) {
							token = jo.getString("token");
							is.close();

						} else
							errorMessage = context.getString(
									R.string.ga_nao_foi_possivel_obter_accesstoken, status);

					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				errorMessage = e.toString();
			} catch (ProtocolException e) {
				e.printStackTrace();
				errorMessage = e.toString();
			} catch (IOException e) {
				e.printStackTrace();
				errorMessage = e.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = e.toString();
			} finally {
				if (cnn != null) {
					cnn.disconnect();
				}
			}
			// Written even after a failure, so a null token is saved and the next call tries
			// again.
			SharedPreferences.Editor editor = context.getSharedPreferences(
					context.getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix),
					Context.MODE_PRIVATE).edit();
			editor.putString(context.getString(R.string.mobilicidade_access_token), token);
			editor.commit();

		}

		HashMap<String, String> headers = new HashMap<String, String>();
		// When no token was obtained, the header still goes out with the literal text null after
		// Bearer.
		headers.put("Authorization", String.format("Bearer %s", token));
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		return headers;
	}

	@Override
	public final String buildUrl() {
		// Subclasses supply only the path; the host comes from the same base URL resource used for
		// /token.
		return RalratroApp.appContext.getResources().getString(R.string.base_url_mobilicidade)
				+ getPath();
	}

}
