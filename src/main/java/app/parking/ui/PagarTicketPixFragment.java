/*
 * Shows the Pix code and amounts for a payment passed in the fragment arguments. It then polls the
 * payment status every five seconds until the transaction is cancelled or paid. A single
 * CountDownTimer re-arms itself and starts a ConsultaStatusPixTask only when no earlier query is
 * still running. The answers come back to onSucesso and onErro. A final status stops the timer,
 * notifies the framework's registered listener and finishes the activity with a result. onPause
 * stops the timer and onResume restarts it unless the payment was cancelled; onDestroy also
 * cancels the running query.
 */
package app.parking.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import analytics.Analytics;
import app.util.DateFormatter;
import androidx.appcompat.app.AlertDialog;
import br.com.ralratro.frameworkestacionamento.modelo.PaymentRequest;
import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketState;
import br.com.ralratro.frameworkestacionamento.modelo.TicketItem;
import app.requests.ConexaoListener;
import app.requests.ConsultaStatusPixTask;
import app.requests.TaskResult;
import analytics.AnalyticsTracker;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.frameworkestacionamento.PagarTicketPixWPSActivity;
import br.com.ralratro.frameworkestacionamento.ReciboWPSActivity;
import br.com.ralratro.frameworkestacionamento.componente.ControleValorAPagarView;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import java.util.ArrayList;

public class PagarTicketPixFragment extends Fragment implements ConexaoListener {
    public ImageView pixIconView;
    /**
     * The one polling timer; iniciarPolling creates it once and later only cancels and restarts
     * it.
     */
    public CountDownTimer t;
    /**
     * Equal to Activity.RESULT_CANCELED, so a cancelled payment finishes the activity with the
     * cancelled code.
     */
    public static final int RESULT_NONE = 0;
    public ParkingTicketState ticket;
    public PaymentRequest transacaoPix;
    public EditText codigoPix;
    public ControleValorAPagarView valorAPagarView;
    public TextView statusView, detalheStatusView;
    public ProgressBar pixProgress;
    /**
     * The last status query, checked before starting another one so that at most one runs at a
     * time.
     */
    public ConsultaStatusPixTask statusTask;
    public ImageView poweredByImage;
    /**
     * Read from the arguments and passed to exibirValores so the amount view can reflect a failed
     * discount.
     */
    public boolean erroAoAplicarDesconto;
    /**
     * Set when the status is CANCELLED so onResume does not restart polling for a dead
     * transaction.
     */
    private boolean pagamentoCancelado;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mb_pagar_ticket_estacionamento_pix_frag, container, false);

        // Without arguments or a transaction with a ticket, the views stay unbound, no copy
        // listener is attached and polling never starts.
        if (getArguments() != null) {
            transacaoPix = getArguments().getParcelable("transacao_pix");
            erroAoAplicarDesconto = getArguments().getBoolean("erroAoAplicarDesconto", false);

            if (transacaoPix != null && transacaoPix.ticket != null) {
                ticket = transacaoPix.ticket;

                pixIconView = view.findViewById(R.id.mb_ico_pagamento_pix);
                pixProgress = view.findViewById(R.id.mb_progress_pagamento_pix);
                statusView = view.findViewById(R.id.status_pagamento_pix);
                detalheStatusView = view.findViewById(R.id.detalhe_status_pagamento_pix);

                codigoPix = view.findViewById(R.id.pagamento_codigo_pix);
                Button copiarCodigoPix = view.findViewById(R.id.pagamento_botao_copiar_codigo_pix);
                copiarCodigoPix.setOnClickListener(new CopiarCodigoPixListener(this));
                valorAPagarView = view.findViewById(R.id.valor_a_pagar_view);
                poweredByImage = view.findViewById(R.id.poweredbyView);
                if(MBFrameworkEstacionamento.getInstance(requireContext()).deveEsconderPoweredBy()){
                    poweredByImage.setVisibility(View.GONE);
                }

                codigoPix.setText(transacaoPix.codigoPix);
                if (ticket.codigo != null) {
                    ((TextView) view.findViewById(R.id.pagamento_numero_ticket))
                            .setText(ticket.codigo);
                }
                if (ticket.dataEntrada != null) {
                    TextView entrada = view.findViewById(R.id.pagamento_entrada_ticket);
                    entrada.setText(DateFormatter.formatDateTime(ticket.dataEntrada));
                }

                // The minimum-value display is used only when a minimum is configured, the
                // remaining amount is strictly between zero and that minimum, and a coupon or
                // promotion exists. Example: minimum 5.00, total 20.00, discount 17.00 gives 3.00,
                // so exibirValorMinimo is called. A remainder of 0.00 or 5.00 falls to
                // exibirValores.
                if(MBFrameworkEstacionamento.getInstance(requireContext()).getValorMinimoPagamentoComPromoWPS() > 0 &&
                        (0 < ticket.valorTotal - ticket.valorDesconto && ticket.valorTotal - ticket.valorDesconto < MBFrameworkEstacionamento.getInstance(requireContext()).getValorMinimoPagamentoComPromoWPS()) &&
                        (MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null || ticket.promocao != null)) {
                    valorAPagarView.exibirValorMinimo(
                            ticket,
                            MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado());
                } else {
                    valorAPagarView.exibirValores(
                            ticket,
                            MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado(),
                            erroAoAplicarDesconto);
                }
                valorAPagarView.configurarVisibilidade(false);
                valorAPagarView.detalheView.setVisibility(View.GONE);

                // Polling starts as soon as the view is built; the first onResume then only
                // restarts the five-second countdown.
                iniciarPolling();
            }
        }

        return view;
    }

    // Consulta o status do pagamento a cada 5 segundos
    public void iniciarPolling() {
        // Reusing one timer means repeated calls, e.g. from onResume, restart the countdown
        // instead of running parallel timers.
        if (t == null) {
            t = new CountDownTimer(5000, 1000) {

                // Only the finish after 5000 ms matters; the one-second ticks do nothing.
                public void onTick(long l) {
                }

                public void onFinish() {
                    // A query still pending from the previous cycle makes this cycle skip sending,
                    // so slow answers never pile up.
                    if (statusTask == null || statusTask.getStatus() == AsyncTask.Status.FINISHED) {
                        statusTask = new ConsultaStatusPixTask(requireContext(), PagarTicketPixFragment.this,
                                MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(),
                                transacaoPix.idTransacao);
                        statusTask.execute();
                    }

                    // The timer restarts without waiting for the query's answer. A new query is
                    // sent only once the previous one has answered.
                    iniciarPolling();
                }
            };
        } else {
            t.cancel();
        }
        t.start();
    }

    @Override
    public void onSucesso(TaskResult result) {
        MBMeioPagamento.MBTipoPagamento meioPagamento = MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoPix;
        // While the activity's own dialog is showing, the status answer is dropped; the timer
        // keeps running, so a later answer is handled instead.
        if(requireActivity() instanceof PagarTicketPixWPSActivity &&
                ((PagarTicketPixWPSActivity) requireActivity()).dialogo != null &&
                ((PagarTicketPixWPSActivity) requireActivity()).dialogo.isShowing()
        ) {
            return;
        }
        // Only the first item of the returned list is inspected; an empty list or any status other
        // than CANCELLED and PAID_AND_SYNC leaves polling running.
        ArrayList<TicketItem> statusPagamentos = (ArrayList<TicketItem>) result.data;
        if (!statusPagamentos.isEmpty()) {
            TicketItem ticketItem = statusPagamentos.get(0);
            if (ticketItem.status.equals("CANCELLED")) {
                if (t != null) t.cancel();
                // Must be set before the user can leave, so that onResume does not restart
                // polling.
                pagamentoCancelado = true;

                MBFrameworkEstacionamentoWPSListener listener = MBFrameworkEstacionamento.getInstance(requireContext()).getWPSListener();

                if(listener != null ) {
                    MBCupomEstacionamentoWPS cupom =
                            MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado();

                    // The listener receives the coupon id before the applied coupon is cleared on
                    // the next line.
                    listener.erroAoRealizarPagamento(
                            ticket.codigo,
                            getString(R.string.mb_erro_conexao_pix),
                            cupom != null ? cupom.getIdCupom() : null,
                            MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(),
                            MBFrameworkEstacionamento.getInstance(requireContext()).getValorMinimoPagamentoComPromoWPS(),
                            meioPagamento);
                }
                MBFrameworkEstacionamento.getInstance(requireContext()).setCupomEstacionamentoWPSAplicado(null);

                // The dialog cannot be dismissed, so pressing OK is the only way out; it returns
                // the receipt item and the transaction to the caller before finishing.
                DialogInterface.OnClickListener onClickListener = (dialogInterface, i) -> {
                    Intent recibo = new Intent();
                    recibo.putExtra("recibo", ticketItem);
                    recibo.putExtra("transacao_pix", transacaoPix);
                    getActivity().setResult(RESULT_NONE, recibo);
                    getActivity().finish();
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.mb_atencao);
                builder.setMessage(R.string.mb_erro_conexao_pix);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.mb_ok, onClickListener);
                builder.show();
            } else if (ticketItem.status.equals("PAID_AND_SYNC")) {
                if (t != null) t.cancel();

                if(MBFrameworkEstacionamento.getInstance(requireContext()).getWPSListener() != null) {

                    String codigoCupom = null;
                    MBCupomEstacionamentoWPS cupomAplicado =
                            MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado();
                    if(cupomAplicado != null) {
                        codigoCupom = cupomAplicado.getIdCupom();
                    }

                    MBFrameworkEstacionamentoWPSListener listener =
                            MBFrameworkEstacionamento.getInstance(requireContext()).getWPSListener();
                    // The exit deadline is passed as null when the transaction has none.
                    String dateStr = null;
                    if(transacaoPix.saidaAte != null) {
                        dateStr = DateFormatter.formatDateTime(transacaoPix.saidaAte);
                    }
                    // The amount due is the total minus the discount, e.g. 20.00 - 5.00 = 15.00,
                    // sent next to the amount actually paid. A missing promotion is sent as id 0.
                    listener.sucessoAoRealizarPagamento(
                            dateStr,
                            ticket.codigo,
                            DateFormatter.formatDateTime(ticketItem.dataPagamento),
                            ticket.valorTotal - ticket.valorDesconto,
                            ticket.valorPago,
                            null,
                            null,
                            transacaoPix.idTransacao,
                            "",
                            String.valueOf(ticket.garagemId),
                            ticket.promocao != null ? ticket.promocao.getIdPromocao() : 0,
                            codigoCupom,
                            MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(),
                            MBFrameworkEstacionamento.getInstance(requireContext()).getValorMinimoPagamentoComPromoWPS(),
                            meioPagamento);
                }

                Analytics.trackEvent(
                        requireContext(),
                        getString(R.string.mb_ga_pagar_estacionamento),
                        getString(R.string.mb_ga_pagamento_pix_realizado_com_sucesso),
                        null,
                        "" + ticket.codigo,
                        MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(),
                        ticket.promocao != null ? "" + ticket.promocao : null,
                        AnalyticsTracker.criarEventoPagamento(R.string.mb_fb_item_tipo_pix, requireContext(),
                                ticket.codigo,
                                ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null,
                                MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                                MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca())
                );

                Intent i = new Intent(requireContext(), ReciboWPSActivity.class);
                i.putExtra("recibo", ticketItem);
                i.putExtra("sucesso", true);
                // The deadline is sent as epoch milliseconds and only when present, so the receipt
                // screen must tolerate a missing "saida_ate".
                if (transacaoPix.saidaAte != null) i.putExtra("saida_ate", transacaoPix.saidaAte.getTime());
                startActivity(i);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onErro(TaskResult result) {
        if(requireActivity() instanceof PagarTicketPixWPSActivity &&
                ((PagarTicketPixWPSActivity) requireActivity()).dialogo != null &&
                ((PagarTicketPixWPSActivity) requireActivity()).dialogo.isShowing()
        ) {
            return;
        }
        // Errors are only logged; nothing is shown to the user, and the self-restarting timer
        // simply tries again.
        String mensagem = getString(R.string.mb_erro_conexao_pix);
        if (!result.erro.getMensagem().equalsIgnoreCase("")) {
            mensagem = result.erro.getMensagem();
        }
        Log.e("MBFrameworkEstac", mensagem);
    }
    @Override
    public void onDestroy() {
        if (t != null) {
            t.cancel();
        }
        // Cancelling the in-flight query here keeps its answer from reaching a destroyed fragment.
        if (statusTask != null) {
            statusTask.cancel(true);
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        // Only the timer stops while paused; a query already sent can still answer.
        if (t != null) {
            t.cancel();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The screen is tracked, and polling resumed, only when a transaction was loaded in
        // onCreateView.
        if (transacaoPix != null && transacaoPix.ticket != null) {
            Analytics.trackScreen(requireContext(), getString(R.string.mb_ga_pagar_estacionamento_pix), getString(R.string.mb_fb_sw_pagar_estacionamento_pix), ticket.codigo, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca());
            if (!pagamentoCancelado) iniciarPolling();
        }
    }
}
