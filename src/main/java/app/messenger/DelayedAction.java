/*
 * Deferred action chosen by kind: 0 fails an RPC task with a TIMEOUT error, 1 cancels a fixed
 * notification at most once, and any other value reports the measurement service as disconnected.
 * target must have the type its kind expects.
 */
package app.messenger;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.io.IOException;

import measurement.MeasurementRuntime;
import measurement.ServiceClient;
import measurement.ServiceConnectionTask;

import notifications.NotificationState;

import rpc.DismissTask;

import tasks.ResultSource;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The warning is logged only when trySetError returns true; otherwise nothing
                // happens.
                if (((ResultSource) this.target).trySetError(new IOException("TIMEOUT"))) {
                    Log.w("Rpc", "No response");
                    return;
                }
                return;
            case 1:
                DismissTask dismissTask = (DismissTask) this.target;
                Context context = dismissTask.context;
                // The shared flag is set on the first run, so later runs skip the cancel even if
                // the first one found no manager or was refused with SecurityException.
                if (!NotificationState.CANCELLED.getAndSet(true)) {
                    try {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                        if (notificationManager != null) {
                            notificationManager.cancel(10436);
                            return;
                        }
                        return;
                    } catch (SecurityException unused) {
                        return;
                    }
                }
                return;
            default:
                ServiceClient client = ((ServiceConnectionTask) this.target).client;
                Context serviceContext = ((MeasurementRuntime) client.runtime).context;
                ServiceClient.onServiceDisconnected(client, new ComponentName(serviceContext, "com.google.android.gms.measurement.AppMeasurementService"));
                return;
        }
    }
}
