/*
 * Follows one device condition through a ConstraintTracker and reports which work spec ids can
 * run. updateTrackedIds collects the ids whose spec needs the condition, then registers or
 * unregisters this controller with the tracker. The tracker's values arrive in onStateChanged,
 * which stores them and calls notifyListener to pass met or not-met ids on. Subclasses define
 * matchesConstraint and isViolated.
 */
package app.constraints;

import java.util.ArrayList;
import java.util.Collection;

import app.trackers.ConstraintTracker;
import app.work.Logger;
import app.workconstraints.ConstraintTrackerListener;
import app.workconstraints.WorkConstraintsCallback;
import app.workconstraints.WorkConstraintsTracker;
import app.workmodel.WorkSpec;

public abstract class ConstraintController<T> implements ConstraintTrackerListener<T> {
    /**
     * Must be a WorkConstraintsTracker when set, because notifyListener casts it; while it is
     * null, no callbacks are made.
     */
    public ConstraintListener listener;
    /**
     * Last value pushed by the tracker; it stays null until the first onStateChanged, and null is
     * reported as not met.
     */
    public T state;
    public final ArrayList trackedIds = new ArrayList<>();
    public ConstraintTracker<T> tracker;

    public interface ConstraintListener {}

    public abstract boolean isViolated(T t);

    public abstract boolean matchesConstraint(WorkSpec workSpec);

    public ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onStateChanged(T newState) {
        this.state = newState;
        ConstraintListener constraintListener = this.listener;
        notifyListener(constraintListener, newState);
    }

    // Stays registered with the tracker only while at least one work spec needs this constraint.
    public final void updateTrackedIds(Collection<WorkSpec> workSpecs) {
        this.trackedIds.clear();
        for (WorkSpec spec : workSpecs) {
            if (matchesConstraint(spec)) {
                this.trackedIds.add(spec.id);
            }
        }
        if (this.trackedIds.isEmpty()) {
            ConstraintTracker<T> tracker = this.tracker;
            synchronized (tracker.lock) {
                // The tracker is stopped only if this controller was actually removed and was its
                // last listener; the lock stops another controller from registering in between.
                if (tracker.listeners.remove(this) && tracker.listeners.isEmpty()) {
                    tracker.stopTracking();
                }
            }
        } else {
            ConstraintTracker<T> tracker = this.tracker;
            synchronized (tracker.lock) {
                if (tracker.listeners.add(this)) {
                    // The first listener reads the initial state and starts the tracker; later
                    // listeners reuse the tracker's currentState.
                    if (tracker.listeners.size() == 1) {
                        tracker.currentState = tracker.getInitialState();
                        Logger logger = Logger.get();
                        String.format("%s: initial state = %s", tracker.getClass().getSimpleName(), tracker.currentState);
                        logger.debug();
                        tracker.startTracking();
                    }
                    onStateChanged(tracker.currentState);
                }
            }
        }
        // Reports with the stored state so the new id list reaches the listener even when add
        // found this controller already registered; with no tracked ids this call does nothing.
        notifyListener(this.listener, this.state);
    }

    public final void notifyListener(ConstraintListener constraintListener, T t) {
        // Nothing is reported while no id is tracked or no listener is set.
        if (!this.trackedIds.isEmpty() && constraintListener != null) {
            // Example: tracked ids [a, b] and a non-violated state where only a passes
            // areAllConstraintsMet give onAllConstraintsMet([a]); a null or violated state reports
            // both ids as not met.
            if (t != null && !isViolated(t)) {
                ArrayList arrayList = this.trackedIds;
                WorkConstraintsTracker constraintsTracker = (WorkConstraintsTracker) constraintListener;
                synchronized (constraintsTracker.lock) {
                    ArrayList<String> metIds = new ArrayList<>();
                    for (String s : (ArrayList<String>) arrayList) {
                        if (constraintsTracker.areAllConstraintsMet(s)) {
                            Logger logger = Logger.get();
                            String.format("Constraints met for %s", s);
                            logger.debug();
                            metIds.add(s);
                        }
                    }
                    WorkConstraintsCallback callback = constraintsTracker.callback;
                    if (callback != null) {
                        callback.onAllConstraintsMet(metIds);
                    }
                }
            } else {
                ArrayList arrayList = this.trackedIds;
                WorkConstraintsTracker constraintsTracker = (WorkConstraintsTracker) constraintListener;
                synchronized (constraintsTracker.lock) {
                    WorkConstraintsCallback callback = constraintsTracker.callback;
                    if (callback != null) {
                        callback.onAllConstraintsNotMet(arrayList);
                    }
                }
            }
        }
    }
}
