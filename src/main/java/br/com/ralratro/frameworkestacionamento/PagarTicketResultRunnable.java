/*
 * Reports the outcome of a ticket payment check to the callback's activity after dismissing its
 * progress dialog. A null message means go on with the payment type in callback.tipo, card or Pix.
 * A non-empty message is shown as an error, and an empty one does nothing more.
 */
package br.com.ralratro.frameworkestacionamento;

import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;

public final class PagarTicketResultRunnable implements Runnable {

    public final PagarTicketWPSActivity.PagarTicketCallback callback;
    public final String mensagem;

    public PagarTicketResultRunnable(PagarTicketWPSActivity.PagarTicketCallback callback, String mensagem) {
        this.callback = callback;
        this.mensagem = mensagem;
    }

    @Override
    public final void run() {
        if (callback.activity.progressDialog.isShowing()) {
            callback.activity.progressDialog.dismiss();
        }
        if (mensagem == null) {
            // Any other payment type with a null message leaves the screen without a dialog.
            if (callback.tipo == MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoCartao) {
                callback.activity.pagarComCartao();
            } else if (callback.tipo == MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoPix) {
                callback.activity.pagarComPix();
            }
        } else if (!mensagem.isEmpty()) {
            callback.activity.showErrorDialog(callback.activity, mensagem);
        }
    }
}
