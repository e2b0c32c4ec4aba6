/*
 * Ends the account session by POSTing the token as a single form field. The reply body is ignored,
 * and caching is turned off for this request.
 */
package app.network;

import br.com.ralratro.mobitsplaza.MinhaContaActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public final class SignOutRequest extends BaseRequest {
    public String token;

    /**
     * The listener must be the account activity itself rather than any ConnectionListener.
     */
    public SignOutRequest(MinhaContaActivity connectionListener, String url, String token) {
        super(connectionListener, url);
        this.token = token;
    }

    /**
     * @return the path
     */
    @Override
    public String getPath() {
        return "/conta/sign_out.json";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public HttpEntity getEntity() throws Exception {
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        // The token is the only form field, and it is sent UTF-8 encoded.
        nameValuePairs.add(new BasicNameValuePair("token", token));

        return new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
    }

    @Override
    public Object parseResponse(final String responseBody) {
        return null;
    }

    @Override
    public boolean useCache() {
        return false;
    }
}
