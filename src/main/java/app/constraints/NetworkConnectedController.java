/*
 * Matches work specs whose required network type is CONNECTED and reads the shared network-state
 * tracker; the constraint holds only when the network is both connected and validated.
 */
package app.constraints;

import android.content.Context;

import app.executor.TaskExecutor;
import app.trackers.SdkManager;
import app.work.NetworkType;
import app.workconstraints.NetworkState;
import app.workmodel.WorkSpec;

public final class NetworkConnectedController extends ConstraintController<NetworkState> {
    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(SdkManager.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED;
    }

    @Override
    public final boolean isViolated(NetworkState data) {
        // A network that is connected but not validated still counts as violated.
        return !data.connected || !data.validated;
    }
}
