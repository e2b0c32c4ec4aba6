/*
 * POSTs one form field, "container", to "/RecoveryPassword" through the AuthenticatedRequest base.
 * parseResponse reports failures with AuthenticatedRequest.throwConnectionError. It first checks
 * any errorMessage already recorded on the request, using code 10502. It then checks a reply whose
 * "error" is true, using that reply's "codeError" and "message". A successful reply yields null.
 */
package app.network;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class PasswordRecoveryRequest
extends AuthenticatedRequest {
    public String container;

    public PasswordRecoveryRequest(Context context, ConnectionListener requestListener, String container) {
        super(context, requestListener);
        this.container = container;
    }

    @Override
    public final HttpEntity getEntity() throws Exception {
        ArrayList<BasicNameValuePair> arrayList = new ArrayList<BasicNameValuePair>();
        arrayList.add(new BasicNameValuePair("container", this.container));
        // The single field is form-encoded as UTF-8.
        return new UrlEncodedFormEntity(arrayList, "UTF-8");
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/RecoveryPassword";
    }

    @Override
    public final Object parseResponse(String response) throws Exception {
        // A recorded errorMessage is checked before the body is parsed, so it takes precedence
        // over the reply's contents.
        String message = this.errorMessage;
        if (message != null) {
            AuthenticatedRequest.throwConnectionError(10502, message);
        }
        JSONObject object = new JSONObject(response);
        // getBoolean throws if "error" is absent. When "error" is true, "codeError" and "message"
        // must be present as well.
        if (object.getBoolean("error")) {
            AuthenticatedRequest.throwConnectionError(object.getInt("codeError"), object.getString("message"));
            return null;
        }
        return null;
    }
}
