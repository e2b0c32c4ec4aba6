package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.content.Context;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;

import java.util.ArrayList;

/**
 * Lets the host app follow the WPS flow: payments (card or Pix) and the receipt screen. Amounts
 * are in cents.
 */
public interface MBFrameworkEstacionamentoWPSListener {

    void sucessoAoExibirComprovante(Activity activity);

    /**
     * Asked in the background before paying. Returns null when the ticket may be paid, or the
     * message to show when it may not ("" shows nothing).
     */
    String podePagarTicketWPS(Context context, String numeroTicket);

    /** Asked in the background: the client's parking coupons (null shows nothing). */
    ArrayList<MBCupomEstacionamentoWPS> obterCuponsEstacionamento(Context context, String codigoCliente);

    void erroAoRealizarPagamento(String numeroTicket, String mensagem, String idCupom, String placa,
                                 int valorMinimoPagamentoComPromo, MBMeioPagamento.MBTipoPagamento tipoPagamento);

    void sucessoAoRealizarPagamento(String saidaAte, String numeroTicket, String dataPagamento, int valor,
                                    int valorPago, String bandeiraCartao, String cartaoMascarado,
                                    String idTransacao, String nsu, String idEstacionamento, int idPromocao,
                                    String idCupom, String placa, int valorMinimoPagamentoComPromo,
                                    MBMeioPagamento.MBTipoPagamento tipoPagamento);
}
