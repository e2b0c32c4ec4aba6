/*
 * Cancelling a dialog on the show screen stops the show request that the activity has pending.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.EspetaculoActivity;

public final class EspetaculoCancelListener implements DialogInterface.OnCancelListener {
    public final EspetaculoActivity activity;

    public EspetaculoCancelListener(EspetaculoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        EspetaculoActivity activity = this.activity;
        // The null check makes a repeated cancel do nothing, and clearing the field afterwards
        // marks that no request is held.
        if (activity.espetaculoTask != null) {
            activity.espetaculoTask.cancelRequest();
            activity.espetaculoTask = null;
        }
    }
}
