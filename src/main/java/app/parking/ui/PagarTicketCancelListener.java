/*
 * Cancel handler for the payment progress dialog. It closes the dialog if it is still showing and
 * cancels the activity's redirection task with interruption allowed. The call is skipped when that
 * field is null.
 */
package app.parking.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

public final class PagarTicketCancelListener implements DialogInterface.OnCancelListener {
    public final PagarTicketNeposActivity activity;

    public PagarTicketCancelListener(PagarTicketNeposActivity pagarTicketNeposActivity) {
        this.activity = pagarTicketNeposActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        PagarTicketNeposActivity pagarTicketNeposActivity = this.activity;
        AsyncTask redirecionamentoTask = pagarTicketNeposActivity.redirecionamentoTask;
        if (redirecionamentoTask != null) {
            redirecionamentoTask.cancel(true);
        }
    }
}
