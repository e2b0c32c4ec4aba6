package app.account;

import android.app.Activity;

import app.ui.NavigationActivity;

/**
 * Ends a screen whose session the server reported as expired (DeferredTask kind 1 shows the
 * dialog): the caller has already signed the account out, and the dialog's OK takes the user back
 * to the start screen.
 */
public final class SessionHandler {

    public void endSession(Activity activity) {
        ((NavigationActivity) activity).setupHelper(activity);
    }
}
