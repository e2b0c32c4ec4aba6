/*
 * Matches work specs requiring the NOT_ROAMING network type against the shared network-state
 * tracker; the constraint is met only while the device is connected and not roaming.
 */
package app.constraints;

import android.content.Context;

import app.executor.TaskExecutor;
import app.trackers.SdkManager;
import app.work.Logger;
import app.work.NetworkType;
import app.workconstraints.NetworkState;
import app.workmodel.WorkSpec;

public final class NetworkNotRoamingController extends ConstraintController<NetworkState> {
    static {
        Logger.tag("NetworkNotRoamingCtrlr");
    }

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(SdkManager.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING;
    }

    @Override
    public final boolean isViolated(NetworkState data) {
        // Example: connected=true with notRoaming=false is violated; connected=false is violated
        // whatever notRoaming says.
        return !data.connected || !data.notRoaming;
    }
}
