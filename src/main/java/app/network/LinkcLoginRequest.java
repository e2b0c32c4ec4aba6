/*
 * Gets a fresh token by POSTing an empty JSON object to /auth/login with HTTP Basic credentials
 * from two string resources. It turns the reply's token and exp into a
 * LinkcAuthRequest.LinkcToken. LinkcAuthRequest runs it inline when its cached token needs
 * renewing.
 */
package app.network;

import android.app.Application;
import android.util.Base64;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class LinkcLoginRequest extends HttpTask {
    public Application application;

    public LinkcLoginRequest(RequestCallback callback, Application application) {
        super(callback);
        this.application = application;
    }

    @Override
    public final String buildUrl() {
        return application.getString(R.string.base_url_linkc) + getPath();
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The body is always the two characters {}.
            return new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final Map<String, String> getHeaders() {
        String userAndPass = application.getString(R.string.linkc_api_usuario) + ":" + application.getString(R.string.linkc_api_senha);
        // User u and password p give "u:p", encoded as dTpw; NO_WRAP keeps a line break out of the
        // header value.
        String base64Auth = Base64.encodeToString(userAndPass.getBytes(), Base64.NO_WRAP);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.linkc.com.br; version=1");
        headers.put("Authorization", String.format("Basic %s", base64Auth));
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/auth/login";
    }

    @Override
    public final Object parseResponse(String responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            String token = jsonObject.getString("token");
            // getString throws JSONException when either key is missing; an exp present in another
            // format becomes epoch zero inside LinkcToken.
            String expiresAt = jsonObject.getString("exp");
            return new LinkcAuthRequest.LinkcToken(token, expiresAt);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // repassa exceções verificadas sem declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
