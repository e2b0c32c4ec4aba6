/*
 * Cancel handler for the ticket-query progress dialog. It closes the dialog if it is still showing
 * and cancels the activity's ticket query task with interruption allowed. The call is skipped when
 * that field is null.
 */
package app.parking.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

public final class PagarTicketQueryCancelListener implements DialogInterface.OnCancelListener {
    public final PagarTicketNeposActivity activity;

    public PagarTicketQueryCancelListener(PagarTicketNeposActivity pagarTicketNeposActivity) {
        this.activity = pagarTicketNeposActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        PagarTicketNeposActivity pagarTicketNeposActivity = this.activity;
        AsyncTask consultaTicketTask = pagarTicketNeposActivity.consultaTicketTask;
        if (consultaTicketTask != null) {
            consultaTicketTask.cancel(true);
        }
    }
}
