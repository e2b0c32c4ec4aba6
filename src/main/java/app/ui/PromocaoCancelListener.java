/*
 * Cancelling a dialog on the promotion screen cancels that screen's pending request and then
 * clears it.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.PromocaoActivity;

public final class PromocaoCancelListener implements DialogInterface.OnCancelListener {
    public final PromocaoActivity activity;

    public PromocaoCancelListener(PromocaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        PromocaoActivity activity = this.activity;
        // This runs only while a request is held, and nulling the field turns any repeated cancel
        // into a no-op.
        if (activity.requisicao != null) {
            activity.requisicao.cancelRequest();
            activity.requisicao = null;
        }
    }
}
