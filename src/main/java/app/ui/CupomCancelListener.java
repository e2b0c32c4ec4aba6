/*
 * Cancel listener with two uses chosen by mode. It either aborts a VerCupomActivity's pending
 * coupon-by-code request or passes the cancel on to another dialog.
 */
package app.ui;

import android.content.DialogInterface;

import app.network.HttpTask;

import br.com.ralratro.mobitsplaza.VerCupomActivity;

/**
 * The type of target depends on mode. Mode 0 needs a VerCupomActivity and any other mode a
 * DialogInterface. A mismatch throws ClassCastException.
 */
public final class CupomCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Object target;

    public CupomCancelListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (mode) {
            case 0: {
                VerCupomActivity activity = (VerCupomActivity) target;
                HttpTask request = activity.buscaCupomPorCodigoRequisicao;
                // The null check makes a repeated cancel do nothing. Clearing the field afterwards
                // leaves the activity with no pending request recorded.
                if (request != null) {
                    request.cancelRequest();
                    activity.buscaCupomPorCodigoRequisicao = null;
                }
                return;
            }
            default: {
                // Cancelling the target dialog also runs that dialog's own cancel listener.
                DialogInterface callback = (DialogInterface) target;
                callback.cancel();
                return;
            }
        }
    }
}
