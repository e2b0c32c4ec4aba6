package br.com.ralratro.frameworkestacionamento;

import android.content.Context;

/**
 * Lets the host app follow the Nepos flow: card registration, ticket lookup and payment. It can
 * also veto a payment through {@link #podePagarTicketNepos}.
 */
public interface MBFrameworkEstacionamentoNeposListener {

    /** Called after the payment request was accepted; valor is in cents. */
    void sucessoAoSolicitarPagamentoNepos(String numeroTicket, String hashPedido, int valor);

    void erroAoSolicitarPagamentoNepos(String numeroTicket, String mensagem, String hashPedido);

    /**
     * Asked in the background before paying. Returns null when the ticket may be paid, or the
     * message to show when it may not.
     */
    String podePagarTicketNepos(Context context, String numeroTicket);

    void erroAoGravarCartaoNepos();

    void cartaoNeposGravadoComBandeira(String bandeira, String cartaoMascarado);

    void erroAoRealizarConsultaNepos(String numeroTicket, String mensagem);
}
