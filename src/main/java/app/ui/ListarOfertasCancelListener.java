/*
 * Cancelling the offers list's dialog cancels the activity's pending loader request and then
 * detaches it.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarOfertasActivity;

public final class ListarOfertasCancelListener implements DialogInterface.OnCancelListener {
    public final ListarOfertasActivity activity;

    public ListarOfertasCancelListener(ListarOfertasActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        ListarOfertasActivity activity = this.activity;
        // The null check skips a loader that has already been cleared, and clearing it afterwards
        // keeps a second cancel from repeating the call.
        if (activity.loaderThread != null) {
            activity.loaderThread.cancelRequest();
            activity.loaderThread = null;
        }
    }
}
