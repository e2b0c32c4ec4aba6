/*
 * Handles the reply to a profile request made with one access token: an error's cause goes to the
 * failure callback, otherwise the JSON is stored in ProfileCache.cache under that token before
 * onSuccess runs, so the callback can already read the entry.
 */
package app.facebook.login;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import sdk.ApiRequest;
import sdk.ApiResponse;
import sdk.RequestError;

public final class AccessTokenCallback implements ApiRequest.Callback {

    public final String accessToken;
    public final UserInfoLoader.Callback callback;

    @Override
    public final void onCompleted(ApiResponse response) {
        UserInfoLoader.Callback cb = this.callback;
        String token = this.accessToken;

        RequestError error = response.error;

        if (error != null) {
            cb.onFailure(error.cause);
        } else {
            ConcurrentHashMap<String, JSONObject> cache = ProfileCache.cache;
            JSONObject jsonObject = response.json;
            if(jsonObject == null) {
                // A reply with neither an error nor JSON ends here, and neither callback is
                // called.
                throw new IllegalStateException("Required value was null.".toString());
            }

            ProfileCache.cache.put(token, jsonObject);
            cb.onSuccess(response.json);
        }
    }

    public AccessTokenCallback(UserInfoLoader.Callback callback, String accessTokenString) {
        this.callback = callback;
        this.accessToken = accessTokenString;
    }
}
