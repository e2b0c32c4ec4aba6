package app.account;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK button of the session-expired dialog (DeferredTask kind 1): hands the activity to the
 * {@link SessionHandler}.
 */
public final class SessionDialogListener implements DialogInterface.OnClickListener {
    public final SessionHandler handler;
    public final Activity activity;

    public SessionDialogListener(SessionHandler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.endSession(activity);
    }
}
