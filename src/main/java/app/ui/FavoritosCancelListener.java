/*
 * Cancel listener that aborts ListarFavoritosActivity's pending loader request when its dialog is
 * cancelled, then clears the field.
 */
package app.ui;

import android.content.DialogInterface;

import app.network.HttpTask;

import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;

public final class FavoritosCancelListener implements DialogInterface.OnCancelListener {
    public final ListarFavoritosActivity activity;

    public FavoritosCancelListener(ListarFavoritosActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        HttpTask task = activity.loader;
        // Once loader is null, any later cancel does nothing.
        if (task != null) {
            task.cancelRequest();
            activity.loader = null;
        }
    }
}
