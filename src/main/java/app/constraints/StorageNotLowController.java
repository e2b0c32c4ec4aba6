/*
 * Watches the storage-not-low state for work specs that require it, using the storageNotLowTracker
 * from the SdkManager instance; the constraint is violated whenever the tracker reports false.
 */
package app.constraints;

import android.content.Context;

import app.executor.TaskExecutor;
import app.trackers.SdkManager;
import app.workmodel.WorkSpec;

public final class StorageNotLowController extends ConstraintController<Boolean> {
    public StorageNotLowController(Context context, TaskExecutor taskExecutor) {
        super(SdkManager.getInstance(context, taskExecutor).storageNotLowTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow;
    }

    @Override
    public final boolean isViolated(Boolean data) {
        return !data;
    }
}
