/*
 * Dialog button handler that restarts the parking payment flow. It clears pagamentoRealizado and
 * then queries the ticket again.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ParkingTicketPaymentActivity;

public final class ResetCartaoClickListener implements DialogInterface.OnClickListener {
    public final ParkingTicketPaymentActivity activity;

    public ResetCartaoClickListener(ParkingTicketPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ParkingTicketPaymentActivity parkingActivity = activity;
        // The flag is already false when consultarTicket runs.
        parkingActivity.pagamentoRealizado = false;
        parkingActivity.consultarTicket();
    }
}
