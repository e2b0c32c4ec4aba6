package app.network;

import app.service.UncachedRequest;
import app.ui.MainApplication;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;

public class BaseRequest extends HttpTask {
	public String cookie2;
	
	public BaseRequest(RequestListener listener) {
		super(listener);
	}
	
	public BaseRequest(RequestListener listener, String cookie) {
		super(listener);
		this.cookie2 = cookie;
	}
	
	@Override
	public Object parseResponse(String response) throws JSONException,
			ErroConexaoException {
		return null;
	}
	
	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		// Every request carries the API key and the device language.
		headers.put("MP_API_KEY", MainApplication.getApiKey());
		
		headers.put("Accept-Language", Locale.getDefault().getLanguage());
	
		// When offline, a cacheable request asks only for a cached reply up to 2419200 s (28 days)
		// stale.
		if (useCache() && !MainApplication.isNetworkConnected()){
			headers.put("Cache-Control", "only-if-cached, max-stale=2419200");
		}
	
		// An empty cookie leaves out the Cookie header.
		if (!"".equalsIgnoreCase(cookie2)) {
			headers.put("Cookie", cookie2);
		}
	
		return headers;
	}
	
	@Override
	public boolean useCache() {
		// Requests are cacheable unless they implement UncachedRequest.
		return !(this instanceof UncachedRequest);
	}
	
	@Override
	public void checkStatus(int status, String response)
			throws ErroConexaoException, JSONException {
		super.checkStatus(status, response);
	}
	
	@Override
	public HttpEntity getEntity() {
		return null;
	}
	
}
