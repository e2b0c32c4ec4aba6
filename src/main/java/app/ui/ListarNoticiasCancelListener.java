/*
 * Cancelling the news list's dialog stops its loader by setting the loader's loaded flag and then
 * detaching it from the activity.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;

public final class ListarNoticiasCancelListener implements DialogInterface.OnCancelListener {
    public final ListarNoticiasActivity activity;

    public ListarNoticiasCancelListener(ListarNoticiasActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        ListarNoticiasActivity activity = this.activity;
        // This runs only while a loader is attached, and nulling the field means a second cancel
        // does nothing.
        if (activity.loaderThread != null) {
            activity.loaderThread.loaded = true;
            activity.loaderThread = null;
        }
    }
}
