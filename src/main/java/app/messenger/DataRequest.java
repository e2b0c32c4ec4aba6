/*
 * Two-way request with message code 1 whose result is the response's "data" bundle, or
 * Bundle.EMPTY when that entry is missing, so the result is never null.
 */
package app.messenger;

import android.os.Bundle;

public final class DataRequest extends Request<Bundle> {
    public DataRequest(int requestId, Bundle data) {
        super(requestId, 1, data);
    }

    @Override
    public final boolean isOneWay() {
        return false;
    }

    @Override
    public final void handleResponse(Bundle data) {
        Bundle bundle = data.getBundle("data");
        succeed(bundle == null ? Bundle.EMPTY : bundle);
    }
}
