/*
 * Cancel listener that aborts ListarEventosActivity's pending loader request when its dialog is
 * cancelled, then clears the field.
 */
package app.ui;

import android.content.DialogInterface;

import app.network.HttpTask;

import br.com.ralratro.mobitsplaza.ListarEventosActivity;

public final class EventosCancelListener implements DialogInterface.OnCancelListener {
    public final ListarEventosActivity activity;

    public EventosCancelListener(ListarEventosActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        HttpTask task = activity.loader;
        // The null check makes a second cancel, after loader was cleared, do nothing.
        if (task != null) {
            task.cancelRequest();
            activity.loader = null;
        }
    }
}
