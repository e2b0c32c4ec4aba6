/*
 * Applies a Linkc payment-check result to the task's activity: a showing progress dialog is closed
 * first, then a null message starts payment, a non-empty one opens an attention dialog, and an
 * empty one does nothing more.
 */
package br.com.ralratro.frameworkestacionamento;

public final class PagarTicketLinkcRunnable implements Runnable {

    public final PagarTicketLinkcActivity.LinkcListenerTask callback;
    public final String mensagem;


    public PagarTicketLinkcRunnable(PagarTicketLinkcActivity.LinkcListenerTask callback, String mensagem){
        this.callback = callback;
        this.mensagem = mensagem;
    }

    @Override
    public final void run() {
        if (callback.activity.progressDialog.isShowing()) {
            callback.activity.progressDialog.dismiss();
        }

        if(mensagem == null){
            callback.activity.startPayment();
        }else if(!mensagem.isEmpty()) {
            callback.activity.showAttentionDialog(callback.activity, mensagem);
        }
    }
}
