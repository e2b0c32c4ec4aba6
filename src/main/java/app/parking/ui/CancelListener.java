/*
 * Cancels the background work behind a dialog when that dialog is cancelled, choosing the target's
 * type from the action code given at construction.
 */
package app.parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.VerCupomActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
    // 0 = ConsultaHolder, any other = VerCupomActivity
    public final int action;
    public final Object target;

    public CancelListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The target is cast according to the action code, so the pair passed to the constructor
        // must match or the cast throws ClassCastException on cancel.
        switch (action) {
            case 0:
                ConsultaHolder holder = (ConsultaHolder) this.target;
                // There is no null check here, so the holder's consultaTask must already be set
                // before the dialog can be cancelled.
                holder.consultaTask.cancel(true);
                break;
            default:
                VerCupomActivity activity = (VerCupomActivity) target;
                // After cancelRequest the field is left null, so a second cancel skips the call.
                if (activity.buscaCupomRequisicao != null) {
                    activity.buscaCupomRequisicao.cancelRequest();
                    activity.buscaCupomRequisicao = null;
                }
                break;
        }
    }
}
