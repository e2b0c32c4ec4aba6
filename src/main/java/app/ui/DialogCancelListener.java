package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ExtratoEstacionamentoActivity;

/**
 * Listener do cancel da dialog de progresso no ExtratoEstacionamentoActivity
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final ExtratoEstacionamentoActivity dialogHost;

    /**
     * Construtor da classe
     *
     * @param host activity
     */
    public DialogCancelListener(ExtratoEstacionamentoActivity host) {
        this.dialogHost = host;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog stops the pending list request and clears the field, so a
        // later cancel does nothing. Null means no request is pending.
        if (dialogHost.listaTask != null) {
            dialogHost.listaTask.cancelRequest();
            dialogHost.listaTask = null;
        }
    }
}
