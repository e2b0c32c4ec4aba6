/*
 * Request with message code 2 that succeeds with null only when the response carries "ack" set to
 * true; a missing key counts as false and fails it.
 */
package app.messenger;

import android.os.Bundle;

import com.google.android.gms.cloudmessaging.zzp;

public final class OneWayRequest extends Request<Void> {
    public OneWayRequest(int requestId, Bundle data) {
        super(requestId, 2, data);
    }

    @Override
    public final boolean isOneWay() {
        return true;
    }

    @Override
    public final void handleResponse(Bundle data) {
        if (data.getBoolean("ack", false)) {
            succeed(null);
        } else {
            fail(new zzp("Invalid response to one way request"));
        }
    }
}
