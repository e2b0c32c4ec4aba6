/*
 * Dialog button handler that asks the payment activity to look up the ticket again; the dialog and
 * the clicked button are not used.
 */
package app.parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

/** Listener para reconsultar o ticket do pagamento nepos */
public final class RetryPaymentDialogListener implements DialogInterface.OnClickListener {

    public final PagarTicketNeposActivity activity;

    public RetryPaymentDialogListener(final PagarTicketNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        activity.consultarTicket();
    }
}
