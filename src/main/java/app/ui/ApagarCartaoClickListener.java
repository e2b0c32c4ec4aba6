/*
 * Runs when its dialog button is clicked on the parking payment screen. It deletes the signed-in
 * user's stored cards and switches the card panels back to manual entry. It also logs an
 * "apagar_item" analytics event and resets cartaoGravado.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.session.CartaoUtil;

import br.com.ralratro.mobitsplaza.ParkingTicketPaymentActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class ApagarCartaoClickListener implements DialogInterface.OnClickListener {
    public final ParkingTicketPaymentActivity activity;

    public ApagarCartaoClickListener(ParkingTicketPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ParkingTicketPaymentActivity parking = activity;
        // Deletion is keyed by the session's user id and runs before any view change, so the
        // panels switch only after the cards were removed.
        CartaoUtil.apagarCartoes(parking.contexto, parking.sessao.getUserId());
        // The saved-card panel hides, while the no-card layout and the save-card checkbox show again.
        parking.layoutCartaoSalvo.setVisibility(View.GONE);
        parking.layoutSemCartao.setVisibility(View.VISIBLE);
        parking.checkGuardarCartao.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("categoria", parking.truncate(parking.getString(R.string.ga_estacionamento)));
        bundle.putString("item_tipo", parking.truncate(parking.getString(R.string.ga_cartao)));
        parking.analytics.logEvent("apagar_item", bundle);
        // Sets cartaoGravado to the ga_sucesso_nao string, so the activity's state matches having
        // no saved card.
        parking.cartaoGravado = parking.getString(R.string.ga_sucesso_nao);
    }
}
