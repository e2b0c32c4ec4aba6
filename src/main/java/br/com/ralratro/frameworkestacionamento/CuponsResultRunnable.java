/*
 * Hands the result of a coupon lookup back to the activity held by the callback. It always
 * dismisses the progress dialog first, then ignores a null list and shows an error for an empty
 * list or for any coupon whose discount id is 0. Otherwise it opens the coupon listing screen with
 * the list.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import java.util.ArrayList;

public final class CuponsResultRunnable implements Runnable {

    public final ArrayList cupons;
    public final PagarTicketWPSActivity.CuponsCallback callback;

    public CuponsResultRunnable(PagarTicketWPSActivity.CuponsCallback callback, ArrayList cupons) {
        this.callback = callback;
        this.cupons = cupons;
    }

    @Override
    public final void run() {
        if (callback.activity.progressDialog.isShowing()) {
            callback.activity.progressDialog.dismiss();
        }
        // A null list ends the run silently once the progress dialog is gone.
        if (cupons == null) {
            return;
        }

        if (cupons.size() == 0) {
            callback.activity.showErrorDialog(callback.activity, callback.activity.getString(R.string.mb_nao_ha_cupons));
            return;
        }

        // Se houver algum cupom iv√°lido
        for (MBCupomEstacionamentoWPS cupom : (ArrayList<MBCupomEstacionamentoWPS>) cupons) {
            if (cupom.getIdDescontoWps() == 0) {
                callback.activity.showErrorDialog(callback.activity, callback.activity.getString(R.string.mb_erro_cupons_invalidos));
                return;
            }
        }

        Intent it_listar_cupons = new Intent(callback.activity, ListarCuponsEstacionamentoWPSActivity.class);
        // The raw list goes into the intent as-is, so its elements must be serializable or
        // parcelable for the extra to be written.
        it_listar_cupons.putExtra("cuponsEstacionamento", cupons);
        // The listing's result comes back to the activity's onActivityResult under request code
        // 109.
        callback.activity.startActivityForResult(it_listar_cupons, 109);
    }
}
