/*
 * Cancelling the promotions list's dialog cancels the request of the activity's presenter and then
 * drops the presenter reference.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;

public final class ListarPromocoesCancelListener implements DialogInterface.OnCancelListener {
    public final ListarPromocoesActivity activity;

    public ListarPromocoesCancelListener(ListarPromocoesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        ListarPromocoesActivity activity = this.activity;
        // This runs only while a presenter is held, and nulling the field means a repeated cancel
        // does nothing.
        if (activity.presenter != null) {
            activity.presenter.cancelRequest();
            activity.presenter = null;
        }
    }
}
