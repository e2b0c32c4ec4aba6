/*
 * Sends the container value as a UTF-8 form POST to /AuthUser and returns the reply as a JSON
 * string in which UserResponseData also carries the email given at construction. Parsing first
 * reports a non-null inherited errorMessage with code 10502. It then reports a reply whose
 * UserResponseData.error is true with the server's codeError and message, both through
 * throwConnectionError.
 */
package app.network;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class AuthUserRequest extends AuthenticatedRequest {

    /**
     * Never sent to the server; it only ends up in the parsed response.
     */
    public String email;
    public String container;

    public AuthUserRequest(Context context, ConnectionListener l, String email, String container) {
        super(context, l);
        this.email = email;
        this.container = container;
    }

    @Override
    public final HttpEntity getEntity() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("container", container));

        try {
            return new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/AuthUser";
    }

    @Override
    public final Object parseResponse(String responseBody) {
        try {

            if (errorMessage != null) {
                throwConnectionError(10502, errorMessage);
            }

            // acrescenta o e-mail aos dados do usuário
            JSONObject responseJson = new JSONObject(responseBody);
            JSONObject userResponseData = responseJson.getJSONObject("UserResponseData");
            // getBoolean, getInt and getString throw JSONException when a key is missing, and
            // rethrow passes that on unchanged.
            if (userResponseData.getBoolean("error")) {
                int codeError = userResponseData.getInt("codeError");
                String message = userResponseData.getString("message");
                throwConnectionError(codeError, message);
            }
            // Same object as userResponseData, not a copy, so adding email changes the tree under
            // responseJson; a reply {"UserResponseData":{"error":false}} comes back with an email
            // key inside UserResponseData.
            JSONObject clientInfo = userResponseData;
            clientInfo.put("email", email);
            return responseJson.toString();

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
