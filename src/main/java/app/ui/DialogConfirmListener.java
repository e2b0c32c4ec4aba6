package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ParkingTicketPaymentActivity;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final ParkingTicketPaymentActivity activity;

    public DialogConfirmListener(ParkingTicketPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirming pays with the saved card (loaded by carregarCartaoSalvo before this dialog),
        // with the second argument always false.
        this.activity.enviarPagamento(this.activity.ticket.encryptedCard, false);
    }
}
