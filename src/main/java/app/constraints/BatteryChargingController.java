/*
 * Watches the charging state for work specs that require charging, using the battery-charging
 * tracker held by the SdkManager instance; the constraint is violated whenever the tracked value
 * is false.
 */
package app.constraints;

import android.content.Context;

import app.executor.TaskExecutor;
import app.trackers.SdkManager;
import app.workmodel.WorkSpec;

public final class BatteryChargingController extends ConstraintController<Boolean> {
    public BatteryChargingController(Context context, TaskExecutor taskExecutor) {
        super(SdkManager.getInstance(context, taskExecutor).batteryChargingTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging;
    }

    @Override
    public final boolean isViolated(Boolean data) {
        return !data;
    }
}
