/*
 * Cancel listener that aborts ListarEspetaculosActivity's loading request when its dialog is
 * cancelled, then clears the loader field.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;

public final class EspetaculosCancelListener implements DialogInterface.OnCancelListener {
    public final ListarEspetaculosActivity activity;

    public EspetaculosCancelListener(ListarEspetaculosActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // loader is not null-checked, so it must be set whenever this dialog can be cancelled.
        activity.loader.cancelRequest();
        activity.loader = null;
    }
}
