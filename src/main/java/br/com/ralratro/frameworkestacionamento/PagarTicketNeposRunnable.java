/*
 * Applies a Nepos payment-check result to the task's activity: a null message proceeds to card
 * payment with the progress dialog left open, a non-empty one closes that dialog and shows an
 * error dialog, and an empty string does nothing.
 */
package br.com.ralratro.frameworkestacionamento;

public final class PagarTicketNeposRunnable implements Runnable {

    public final PagarTicketNeposActivity.VerificarPodePagarTask callback;
    public final String mensagem;


    public PagarTicketNeposRunnable(PagarTicketNeposActivity.VerificarPodePagarTask callback, String mensagem){
        this.callback = callback;
        this.mensagem = mensagem;
    }

    @Override
    public final void run() {
        if(mensagem == null){
            callback.activity.processarPagamentoCartao();
        }else if(!mensagem.isEmpty()) {
            if (callback.activity.progressDialog != null && callback.activity.progressDialog.isShowing()) {
                callback.activity.progressDialog.dismiss();
            }

            callback.activity.showErrorDialog(callback.activity, mensagem);
        }
    }
}
