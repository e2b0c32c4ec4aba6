/*
 * Describes a login call: a POST to the login path, authenticated with HTTP Basic credentials
 * built from the gateway user and password of the framework singleton's garage configuration.
 * getLoginUrl joins the same base URL with that path. The reply must be a JSON object with string
 * fields token and exp, which parseResponse wraps in a LinkcSession.LoginResult.
 */
package app.requests;

import android.content.Context;
import android.util.Base64;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class LinkcLoginRequest extends TaskResult {

    public LinkcLoginRequest(Context context, LinkcLoginListener listener) {
        super(context, listener);
    }

    @Override
    public final String getBaseUrl() {
        return getLinkcBaseUrl();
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
    public final String getLoginUrl() {
        return getLinkcBaseUrl() + "/auth/login";
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Basic credentials take the form user:password. For example, user a and password b give
        // a:b, which encodes to YTpi.
        String credentials = MBFrameworkEstacionamento.getInstance(context).getMBGaragemLinkc().usuarioGateway + ":" +
                MBFrameworkEstacionamento.getInstance(context).getMBGaragemLinkc().senhaGateway;
        // getBytes() uses the platform default charset, so non-ASCII credentials depend on the
        // device. NO_WRAP: a header value may not end in a line break.
        byte[] credentialsData = credentials.getBytes();
        String encodedCredentials = Base64.encodeToString(credentialsData, Base64.NO_WRAP);
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.linkc.com.br; version=1");
        headers.put("Authorization", String.format("Basic %s", encodedCredentials));
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getBody() {
        JSONObject json = new JSONObject();
        // The body is always the empty object {}, so the credentials travel only in the
        // Authorization header.
        return new StringEntity(json.toString(), "UTF-8");
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        JSONObject json = new JSONObject(responseBody);
        // getString throws JSONException when token or exp is absent, so a reply missing either
        // fails to parse instead of giving a partial result.
        String token = json.getString("token");
        String expiration = json.getString("exp");
        return new LinkcSession.LoginResult(token, expiration);
    }
}
