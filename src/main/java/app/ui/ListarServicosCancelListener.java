/*
 * Cancelling the shopping services list's dialog cancels the presenter's pending request and
 * detaches the presenter from the activity.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;

public final class ListarServicosCancelListener implements DialogInterface.OnCancelListener {
    public final ListarServicosDoShoppingActivity activity;

    public ListarServicosCancelListener(ListarServicosDoShoppingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        ListarServicosDoShoppingActivity activity = this.activity;
        // This runs only when a presenter is present, and setting it to null afterwards makes any
        // later cancel a no-op.
        if (activity.presenter != null) {
            activity.presenter.cancelRequest();
            activity.presenter = null;
        }
    }
}
