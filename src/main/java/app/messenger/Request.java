/*
 * Base for requests sent over the messenger: each carries an id, a message code and a payload, and
 * its task source is completed through succeed or fail after a subclass reads the response.
 */
package app.messenger;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.cloudmessaging.zzp;

import tasks.ResultSource;

public abstract class Request<T> {
    public final Bundle data;
    /**
     * Message code passed up by the subclass: 1 for data requests, 2 for one-way ones.
     */
    public final int what;
    public final ResultSource<T> taskSource = new ResultSource<>();
    public final int requestId;

    public abstract void handleResponse(Bundle data);
    public abstract boolean isOneWay();

    public Request(int requestId, int what, Bundle data) {
        this.requestId = requestId;
        this.what = what;
        this.data = data;
    }

    public final void fail(zzp exception) {
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            String valueOf = String.valueOf(this);
            String valueOf2 = String.valueOf(exception);
            int length = valueOf.length();
            new StringBuilder(valueOf2.length() + 14 + length);
        }
        this.taskSource.setError(exception);
    }

    public final void succeed(Bundle data) {
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            String valueOf = String.valueOf(this);
            String valueOf2 = String.valueOf(data);
            int length = valueOf.length();
            new StringBuilder(valueOf2.length() + 16 + length);
        }
        // The bundle is cast to T unchecked; one-way requests pass null here.
        this.taskSource.setResult((T) data);
    }

    @Override
    public final String toString() {
        int i = this.what;
        int i2 = this.requestId;
        boolean isOneWay = isOneWay();
        StringBuilder sb = new StringBuilder(55);
        sb.append("Request { what=");
        sb.append(i);
        sb.append(" id=");
        sb.append(i2);
        sb.append(" oneWay=");
        sb.append(isOneWay);
        sb.append("}");
        return sb.toString();
    }
}
