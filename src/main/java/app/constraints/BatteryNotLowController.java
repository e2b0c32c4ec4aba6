/*
 * Watches the battery-not-low state for work specs that ask for it, reading the
 * batteryNotLowTracker from the SdkManager instance; a false value from the tracker counts as
 * violated.
 */
package app.constraints;

import android.content.Context;

import app.executor.TaskExecutor;
import app.trackers.SdkManager;
import app.workmodel.WorkSpec;

public final class BatteryNotLowController extends ConstraintController<Boolean> {
    public BatteryNotLowController(Context context, TaskExecutor taskExecutor) {
        super(SdkManager.getInstance(context, taskExecutor).batteryNotLowTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow;
    }

    @Override
    public final boolean isViolated(Boolean data) {
        return !data;
    }
}
