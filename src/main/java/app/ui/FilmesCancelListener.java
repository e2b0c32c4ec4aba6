/*
 * Cancel listener that stops ListarFilmesActivity's pending loader request when its dialog is
 * cancelled, then clears the field.
 */
package app.ui;

import android.content.DialogInterface;

import app.network.HttpTask;

import br.com.ralratro.mobitsplaza.ListarFilmesActivity;

public final class FilmesCancelListener implements DialogInterface.OnCancelListener {
    public final ListarFilmesActivity activity;

    public FilmesCancelListener(ListarFilmesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        HttpTask task = activity.loader;
        // Once loader is cleared, a repeated cancel finds null and does nothing.
        if (task != null) {
            task.cancelRequest();
            activity.loader = null;
        }
    }
}
