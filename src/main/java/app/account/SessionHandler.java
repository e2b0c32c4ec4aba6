package app.account;

import android.app.Activity;

import app.session.AccountStorage;
import app.ui.NavigationActivity;

/**
 * Ends a session the server reported as expired: the stored account is signed out and the user
 * goes back to the home screen (a screen without the app menu just closes).
 */
public final class SessionHandler {

    public void endSession(Activity activity) {
        AccountStorage.logout(activity);
        if (activity instanceof NavigationActivity) {
            ((NavigationActivity) activity).setupHelper(activity);
        } else {
            activity.finish();
        }
    }
}
