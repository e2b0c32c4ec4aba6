/*
 * Cancels the request behind a dialog when that dialog is cancelled. The action code picks a
 * consult holder, a film screen or a coupon-issuing screen, and the target object must be of the
 * matching type.
 */
package app.parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;

public final class MultiCancelListener implements DialogInterface.OnCancelListener {
    // 0 = ConsultaHolder, 1 = FilmeActivity, any other = VerCupomActivity
    public final int action;
    public final Object target;

    public MultiCancelListener(int action, Object target) {
        super();
        this.action = action;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (action) {
            case 0:
                ConsultaHolder holder = (ConsultaHolder) target;
                // There is no null check here, so action 0 requires the holder's consultaTask to
                // be set before the dialog can be cancelled.
                holder.consultaTask.cancel(true);
                break;
            case 1:
                FilmeActivity filmeActivity = (FilmeActivity) target;
                if (filmeActivity.filmeRequest != null) {
                    filmeActivity.filmeRequest.cancelRequest();
                    filmeActivity.filmeRequest = null;
                }
                break;
            case 2:
            default:
                VerCupomActivity verCupomActivity = (VerCupomActivity) target;
                // This branch cancels emissaoCupomRequisicao, not the lookup request that
                // CancelListener handles. Nulling the field after cancelRequest, as the film
                // branch also does, makes a repeated cancel skip the call.
                if (verCupomActivity.emissaoCupomRequisicao != null) {
                    verCupomActivity.emissaoCupomRequisicao.cancelRequest();
                    verCupomActivity.emissaoCupomRequisicao = null;
                }
                break;
        }
    }
}
