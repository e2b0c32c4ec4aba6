/*
 * Matches work specs that need an unmetered network and checks them against the shared
 * network-state tracker; the constraint holds only while connected on a network not marked
 * metered.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import app.executor.TaskExecutor;
import app.trackers.SdkManager;
import app.work.NetworkType;
import app.workconstraints.NetworkState;
import app.workmodel.WorkSpec;

public final class NetworkUnmeteredController extends ConstraintController<NetworkState> {
    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(SdkManager.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        NetworkType networkType = workSpec.constraints.requiredNetworkType;
        // TEMPORARILY_UNMETERED matches only on SDK level 30 and up; below that, such specs fall
        // through and are not tracked by this controller.
        if (Build.VERSION.SDK_INT >= 30 && networkType == NetworkType.TEMPORARILY_UNMETERED) {
            return true;
        }
        if (networkType == NetworkType.UNMETERED) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isViolated(NetworkState data) {
        return !data.connected || data.metered;
    }
}
