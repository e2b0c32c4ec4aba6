/*
 * Handles cancelling the payment progress dialog. It closes the dialog if it is still shown and
 * cancels the activity's current card request.
 */
package app.parking.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

/** Listener para cancelar dialog do pagamento */
public final class PaymentDialogCancelListener implements DialogInterface.OnCancelListener {
    public final PagarTicketNeposActivity activity;

    public PaymentDialogCancelListener(final PagarTicketNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        final PagarTicketNeposActivity activity = this.activity;
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        AsyncTask auxiliaryTask = activity.cartaoTask;
        if (auxiliaryTask != null) {
            // cancel(true) also interrupts the request's worker thread if it is running.
            auxiliaryTask.cancel(true);
        }
    }
}
