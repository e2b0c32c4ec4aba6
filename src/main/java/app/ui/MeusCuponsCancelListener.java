/*
 * Cancel listener that stops ListarMeusCuponsActivity's pending loader request when its dialog is
 * cancelled and clears the field.
 */
package app.ui;

import android.content.DialogInterface;

import app.network.HttpTask;

import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;

public final class MeusCuponsCancelListener implements DialogInterface.OnCancelListener {
    public final ListarMeusCuponsActivity activity;

    public MeusCuponsCancelListener(ListarMeusCuponsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        HttpTask task = activity.loader;
        // The null check lets a cancel after loader was cleared pass without effect.
        if (task != null) {
            task.cancelRequest();
            activity.loader = null;
        }
    }
}
