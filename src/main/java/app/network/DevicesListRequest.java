/*
 * Fetches a device list by POST and returns it as a set of "major#minor" strings. This class
 * extends HttpTask and reports errors through an ErrorHandler, rather than a ConnectionListener
 * and token as the BaseRequest subclasses do. The target URL comes from the base_url_fulllab
 * string resource, which is why the Context is kept.
 */
package app.network;

import android.content.Context;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;


public final class DevicesListRequest
extends HttpTask {
    public Context context;

    public DevicesListRequest(Context context, ErrorHandler errorHandler) {
        super(errorHandler);
        this.context = context;
    }

    @Override
    public final String buildUrl() {
        // The full URL is the base_url_fulllab resource with "/devices/list" appended.
        return this.context.getString(R.string.base_url_fulllab) + "/devices/list";
    }

    @Override
    public final Object parseResponse(String response) throws Exception {
        JSONObject object = new JSONObject(response);
        JSONArray array = new JSONArray();
        // When the reply has no "result", the empty array stays in place, so the outcome is an
        // empty set instead of an error.
        if (object.has("result")) {
            array = object.getJSONArray("result");
        }
        HashSet<String> devices = new HashSet<String>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject jsonObject = array.getJSONObject(i);
            // A device with major "100" and minor "7" becomes "100#7". Because the result is a
            // HashSet, repeated pairs appear once and order is not kept. getString throws if
            // either key is missing.
            devices.add(jsonObject.getString("major") + "#" + jsonObject.getString("minor"));
        }
        return devices;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final String getPath() {
        return "/devices/list";
    }
}
