/*
 * Serves as both a scheduled task and an activity-result callback. As a task, run() asks the
 * Dispatcher's scheduler to schedule the Route with the request code plus one. As a result
 * callback, it passes the result code and Intent to a handler, then releases and clears whatever
 * the Holder still holds.
 */
package app.facebook.login;

import android.content.Intent;
import android.util.Pair;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.c_2;

import refs.Holder;
import routing.Route;
import sdk.ActivityResultHandler;
import sync.Guard;
import transport.Dispatcher;

// Shared by two callbacks; the constructor used decides what the fields hold.
public final class ActivityResultCallbackHolder implements ActivityResultCallback, Guard.Task {
    public final Object owner;
    public final Object launcher;
    public final int requestCode;

    public ActivityResultCallbackHolder(int requestCode, Holder launcher) {
        this.owner = null;
        this.requestCode = requestCode;
        this.launcher = launcher;
    }

    @Override
    public final Object run() {
        Dispatcher owner = (Dispatcher) this.owner;
        Route launcher = (Route) this.launcher;
        int code = requestCode;

        // Example: a holder built with requestCode 3 schedules its Route with 4.
        owner.scheduler.schedule(launcher, code + 1);

        return null;
    }

    public ActivityResultCallbackHolder(Dispatcher owner, Route launcher, int requestCode) {
        this.owner = owner;
        this.launcher = launcher;
        this.requestCode = requestCode;
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResultHandler finisher = (ActivityResultHandler) this.owner;
        int code = this.requestCode;
        Holder launcher = (Holder) this.launcher;
        Pair pairResult = (Pair) result;

        int resultCode;

        // The Holder constructor leaves owner null, so results for holders built that way go to a
        // new DefaultResultHandler.
        if (finisher == null) {
            finisher = new DefaultResultHandler();
        }

        resultCode = ((Number) pairResult.first).intValue();
        finisher.onActivityResult(code, resultCode, (Intent) pairResult.second);
        c_2 c = (c_2) launcher.value;

        if (c != null) {
            synchronized (c) {
                c.b();
                // Clearing the value under the lock makes any later result skip this release.
                launcher.value = null;
            }
        }
    }
}
