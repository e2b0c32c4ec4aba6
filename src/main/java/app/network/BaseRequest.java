/*
 * Supplies defaults for calls to the main API: a GET to the base URL with no body and no parsed
 * result. Headers carry the API key, the device language and an optional session cookie.
 * Subclasses override only what differs, and useCache decides whether the offline cache header is
 * added.
 */
package app.network;

import app.service.UncachedRequest;
import app.ui.RalratroApp;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;

public class BaseRequest extends HttpTask {
	public String cookie2;
	
	public BaseRequest(ConnectionListener listener) {
		super(listener);
	}
	
	public BaseRequest(ConnectionListener listener, String cookie) {
		super(listener);
		this.cookie2 = cookie;
	}
	
	/** A plain GET unless a subclass says otherwise. */
	@Override
	public String getMethod() {
		return "GET";
	}

	/** The base URL itself unless a subclass names a resource. */
	@Override
	public String getPath() {
		return "";
	}

	@Override
	public Object parseResponse(String response) throws Exception {
		return null;
	}
	
	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("MP_API_KEY", RalratroApp.getApiKey());
		
		headers.put("Accept-Language", Locale.getDefault().getLanguage());
	
		// When the request is cacheable and the device is offline, it asks for a cached copy only,
		// accepting one up to 2419200 seconds (28 days) stale.
		if (useCache() && !RalratroApp.isNetworkConnected()){
			headers.put("Cache-Control", "only-if-cached, max-stale=2419200");
		}
	
		if (!"".equalsIgnoreCase(cookie2)) {
			headers.put("Cookie", cookie2);
		}
	
		return headers;
	}
	
	@Override
	public boolean useCache() {
		// A subclass that also implements UncachedRequest opts out without overriding this method.
		return !(this instanceof UncachedRequest);
	}
	
	@Override
	public void checkStatus(int status, String response) throws Exception {
		super.checkStatus(status, response);
	}
	
	@Override
	public HttpEntity getEntity() throws Exception {
		return null;
	}
	
}
