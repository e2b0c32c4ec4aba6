/*
 * Handles payment of the WPS ticket kept in estadoTicket. Each payment button first runs
 * PagarTicketCallback on a worker thread to ask the host's listener, then hands the answer back to
 * the main thread through PagarTicketResultRunnable. The coupon button works the same way through
 * CuponsCallback and CuponsResultRunnable. Network steps (ConsultaTicketTask, PagamentoWPSTask and
 * ConsultaStatusPixTask) are kept in tarefa so the progress dialog or onDestroy can cancel them.
 * Their results reach onSucesso and onErro, which branch on the task class or on the type of data
 * returned. The applied coupon lives in the MBFrameworkEstacionamento singleton, not in this
 * screen.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.parking.ui.BaseActivity;
import app.parking.ui.ParkingClickListener;
import app.parking.ui.PixPendenteCallback;
import app.requests.ConexaoListener;
import app.requests.ConsultaStatusPixTask;
import app.requests.ConsultaTicketTask;
import app.requests.PagamentoWPSTask;
import app.requests.TaskResult;
import app.session.CartaoUtil;
import app.util.DateFormatter;

import br.com.ralratro.frameworkestacionamento.componente.ControleValorAPagarView;
import br.com.ralratro.frameworkestacionamento.modelo.EstacionamentoPrefs;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketState;
import br.com.ralratro.frameworkestacionamento.modelo.PaymentRequest;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.TicketItem;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

/**
 * Payment of a WPS ticket ("ticket", as ConsultaHolder found it): shows the amount due, lets the
 * user pick a discount (ListarPromocoesEstacionamentoWPSActivity, rc 108) or a parking coupon
 * (rc 109), and pays with the methods the host app allowed: by card (receipt in ReciboWPSActivity)
 * or by Pix (PagarTicketPixWPSActivity, rc 110). Before paying, the host's WPS listener may refuse
 * (podePagarTicketWPS). A refused Pix looks for a pending one of the same ticket.
 */
public class PagarTicketWPSActivity extends BaseActivity implements ConexaoListener {
    public static final int DEFAULT_CODE = 0;

    /**
     * Comes from the "ticket" extra and is replaced when a discount is chosen or the ticket is
     * queried again after a coupon.
     */
    public ParkingTicketState estadoTicket;
    public ProgressDialog progressDialog;
    public AlertDialog alertDialog;
    public ControleValorAPagarView valorAPagarView;
    /**
     * Most recently started network task, cancelled when the progress dialog is cancelled or the
     * screen is destroyed.
     */
    public TaskResult tarefa;
    /** Discount and coupon before a coupon is tried, restored when the gateway refuses it. */
    private PromocaoEstacionamentoWPS promocaoAnterior;
    private MBCupomEstacionamentoWPS cupomAnterior;

    /** Asks the host app in the background whether the ticket may be paid, then goes on. */
    public final class PagarTicketCallback implements Runnable {
        public final PagarTicketWPSActivity activity = PagarTicketWPSActivity.this;
        public final MBMeioPagamento.MBTipoPagamento tipo;

        public PagarTicketCallback(MBMeioPagamento.MBTipoPagamento tipo) {
            this.tipo = tipo;
        }

        @Override
        public void run() {
            // With no listener registered there is no veto, and mensagem stays null.
            MBFrameworkEstacionamentoWPSListener listener = MBFrameworkEstacionamento.getInstance(activity).getWPSListener();
            // Runs on the worker thread, so the host may block here while deciding.
            String mensagem = listener != null ? listener.podePagarTicketWPS(activity, estadoTicket.codigo) : null;
            // The answer goes back to the main thread together with this callback, whose tipo
            // records which payment method was pressed.
            runOnUiThread(new PagarTicketResultRunnable(this, mensagem));
        }
    }

    /** Asks the host app in the background for the client's parking coupons. */
    public final class CuponsCallback implements Runnable {
        public final PagarTicketWPSActivity activity = PagarTicketWPSActivity.this;

        @Override
        public void run() {
            MBFrameworkEstacionamentoWPSListener listener = MBFrameworkEstacionamento.getInstance(activity).getWPSListener();
            // With no listener, an empty list is passed on rather than null.
            ArrayList<MBCupomEstacionamentoWPS> cupons = listener != null
                    ? listener.obterCuponsEstacionamento(activity, MBFrameworkEstacionamento.getInstance(activity).getCodigoCliente())
                    : new ArrayList<>();
            // The coupon list is handled on the main thread, because views can only be touched
            // there.
            runOnUiThread(new CuponsResultRunnable(this, cupons));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mb_actionbar_pagamento);
        estadoTicket = getIntent().getParcelableExtra("ticket");
        // Without a ticket the screen closes before any layout is set.
        if (estadoTicket == null) {
            finish();
            return;
        }
        setContentView(R.layout.mb_pagar_ticket_wps);
        showToolbarTitle(R.string.mb_actionbar_pagamento);

        ((TextView) findViewById(R.id.pagar_wps_numero_ticket)).setText(estadoTicket.codigo);
        // The entry-time row is hidden when the entry date is unknown.
        if (estadoTicket.dataEntrada != null) {
            ((TextView) findViewById(R.id.pagar_wps_entrada)).setText(DateFormatter.formatDateTime(estadoTicket.dataEntrada));
        } else {
            findViewById(R.id.pagar_wps_wrapper_entrada).setVisibility(View.GONE);
        }
        if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()) {
            findViewById(R.id.poweredbyView).setVisibility(View.GONE);
        }
        valorAPagarView = findViewById(R.id.pagar_wps_valor);

        findViewById(R.id.pagar_wps_bt_descontos).setOnClickListener(new ParkingClickListener(this, 2));

        // The coupon button appears only when adding coupons is enabled in the framework.
        if (MBFrameworkEstacionamento.getInstance(this).isAdicaoCupomAtivado()) {
            Button cupons = findViewById(R.id.pagar_wps_bt_cupons);
            cupons.setVisibility(View.VISIBLE);
            cupons.setOnClickListener(v -> {
                mostrarProgresso(R.string.mb_carregando);
                new Thread(new CuponsCallback()).start();
            });
        }

        LinearLayout meios = findViewById(R.id.pagar_wps_meios_pagamento);
        // Adds one button for each payment method stored in the preferences, in stored order. Each
        // click handler captures its own meio.
        for (MBMeioPagamento meio : EstacionamentoPrefs.getMeiosPagamento(this)) {
            Button pagar = new Button(this);
            pagar.setText(meio.getNome());
            pagar.setOnClickListener(v -> {
                mostrarProgresso(R.string.mb_consultando);
                // Each click starts a new worker thread. This step is not kept in tarefa, so
                // cancelling the dialog at this point has no task to cancel.
                new Thread(new PagarTicketCallback(meio.getTipo())).start();
            });
            meios.addView(pagar);
        }

        atualizarValores();
    }

    public final void atualizarValores() {
        // The applied coupon is read from the singleton on every refresh, so a coupon set or
        // cleared elsewhere appears the next time this runs.
        valorAPagarView.exibirValores(estadoTicket, MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado(), false);
        valorAPagarView.configurarVisibilidade(true);
    }

    /**
     * Each call replaces the progressDialog field. Cancelling the dialog cancels whatever task is
     * in tarefa at that moment.
     */
    private void mostrarProgresso(int mensagem) {
        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(mensagem));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> {
            if (tarefa != null) {
                tarefa.cancel(true);
                tarefa = null;
            }
        });
        progressDialog.show();
    }

    /** Card form; the payment goes to WPS and its receipt opens. */
    public final void pagarComCartao() {
        View form = getLayoutInflater().inflate(R.layout.mb_cartao_wps_dialog, null);
        EditText numero = form.findViewById(R.id.cartao_wps_numero);
        EditText portador = form.findViewById(R.id.cartao_wps_portador);
        EditText validade = form.findViewById(R.id.cartao_wps_validade);
        EditText codigo = form.findViewById(R.id.cartao_wps_codigo);
        EditText documento = form.findViewById(R.id.cartao_wps_documento);
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.mb_actionbar_cartao)
                .setView(form)
                .setNegativeButton(R.string.mb_cancelar, null)
                .setPositiveButton(R.string.wps_pagar, (dialog, which) -> {
                    String doc = documento.getText().toString();
                    // Rejects a card number under 13 characters, an empty holder, an expiry not in
                    // the MM/YY form, or a security code under 3 characters. For example, "08/27"
                    // passes and "8/27" fails. The dialog's OK closes even when validation fails.
                    if (numero.length() < 13 || portador.length() == 0 || !validade.getText().toString().matches("\\d{2}/\\d{2}")
                            || codigo.length() < 3) {
                        showErrorDialog(this, getString(R.string.mb_campos_cartao_vazios));
                        return;
                    }
                    // The document is optional; when it is filled in, it must be a valid CPF or
                    // CNPJ.
                    if (!doc.isEmpty() && !app.data.CpfValidator.isCpfValido(doc) && !app.data.CpfValidator.isCnpjValido(doc)) {
                        showErrorDialog(this, getString(R.string.mb_cpf_cnpj_invalido));
                        return;
                    }
                    PagamentoWPSTask pagamento = new PagamentoWPSTask(this, this, estadoTicket, PagamentoWPSTask.CARTAO);
                    pagamento.numeroCartao = numero.getText().toString();
                    pagamento.portador = portador.getText().toString().trim();
                    pagamento.validade = validade.getText().toString();
                    pagamento.codigoSeguranca = codigo.getText().toString();
                    pagamento.documento = doc;
                    mostrarProgresso(R.string.mb_processando_pagamento);
                    // Stored in tarefa before execute, so cancelling the dialog can stop the
                    // payment.
                    tarefa = pagamento;
                    pagamento.execute();
                })
                .show();
    }

    /** Issues a Pix for the amount due and opens its screen. */
    public final void pagarComPix() {
        mostrarProgresso(R.string.mb_processando_pagamento);
        // A Pix that is issued comes back in onSucesso as a PaymentRequest and goes on through
        // prosseguirPagamento.
        tarefa = new PagamentoWPSTask(this, this, estadoTicket, PagamentoWPSTask.PIX);
        tarefa.execute();
    }

    /** Goes on with a Pix transaction already pending for this ticket. */
    public final void prosseguirPagamento(PaymentRequest pagamento) {
        // Fills the fields a pending or new transaction may lack: the ticket defaults to the
        // current one, and the Pix code falls back to the description.
        if (pagamento.ticket == null) {
            pagamento.ticket = estadoTicket;
        }
        if (pagamento.codigoPix == null) {
            pagamento.codigoPix = pagamento.descricao;
        }
        Intent intent = new Intent(this, PagarTicketPixWPSActivity.class);
        intent.putExtra("transacao_pix", pagamento);
        // Request code 110: a RESULT_OK from the Pix screen closes this screen as well, in
        // onActivityResult.
        startActivityForResult(intent, 110);
    }

    @Override
    public void onSucesso(TaskResult resultado) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The re-query started by a coupon: the server's new state takes over the coupon's
        // promotion, which was put on estadoTicket before the query.
        if (resultado instanceof ConsultaTicketTask) {
            ParkingTicketState novo = (ParkingTicketState) resultado.data;
            novo.promocao = estadoTicket.promocao;
            estadoTicket = novo;
            atualizarValores();
        } else if (resultado.data instanceof PaymentRequest) {
            prosseguirPagamento((PaymentRequest) resultado.data);
        } else if (resultado.data instanceof TicketItem) {
            MBFrameworkEstacionamentoWPSListener listener = MBFrameworkEstacionamento.getInstance(this).getWPSListener();
            TicketItem recibo = (TicketItem) resultado.data;
            PagamentoWPSTask pagamento = (PagamentoWPSTask) resultado;
            MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();
            if (listener != null) {
                // Amounts are in cents. valor is the total minus the discount, and valorPago is
                // the receipt's value times 100, rounded, so 12.5 becomes 1250. The card shows
                // only its last digits. The promotion id is 0 and the coupon id null when none
                // applies.
                listener.sucessoAoRealizarPagamento(pagamento.saidaAte != null ? DateFormatter.formatDateTime(pagamento.saidaAte) : null,
                        estadoTicket.codigo, recibo.dataPagamento != null ? DateFormatter.formatDateTime(recibo.dataPagamento) : null,
                        estadoTicket.valorTotal - estadoTicket.valorDesconto, Math.round(recibo.valorPago * 100),
                        CartaoUtil.identificarBandeira(pagamento.numeroCartao),
                        "XXXX-XXXX-XXXX-" + CartaoUtil.getLastDigits(pagamento.numeroCartao), recibo.codigoItem, recibo.numeroNsu, String.valueOf(estadoTicket.garagemId),
                        estadoTicket.promocao != null ? estadoTicket.promocao.getIdPromocao() : 0,
                        cupom != null ? cupom.getIdCupom() : null, MBFrameworkEstacionamento.getInstance(this).getPlaca(),
                        MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS(),
                        MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoCartao);
            }
            // Cleared after the listener call, so the host still receives the coupon id, and the
            // next payment starts without it.
            MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(null);
            Intent intent = new Intent(this, ReciboWPSActivity.class);
            intent.putExtra("recibo", recibo);
            intent.putExtra("sucesso", true);
            // The exit limit is passed as epoch milliseconds, and only when the payment returned
            // one.
            if (pagamento.saidaAte != null) intent.putExtra("saida_ate", pagamento.saidaAte.getTime());
            startActivity(intent);
            // Finishing means back from the receipt does not return to a ticket that is already
            // paid.
            finish();
        }
    }

    @Override
    public void onErro(TaskResult resultado) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // An empty error text is replaced with the generic connection message.
        String mensagem = resultado.erro.getMensagem().isEmpty()
                ? getString(R.string.mb_erro_conexao_pagar_ticket) : resultado.erro.getMensagem();
        // A failed re-query means the coupon was not accepted: the previous discount and coupon
        // are restored.
        if (resultado instanceof ConsultaTicketTask) {
            // the coupon's discount was refused: the ticket keeps what it had
            estadoTicket.promocao = promocaoAnterior;
            MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(cupomAnterior);
            atualizarValores();
        }
        if (resultado instanceof PagamentoWPSTask) {
            MBFrameworkEstacionamentoWPSListener listener = MBFrameworkEstacionamento.getInstance(this).getWPSListener();
            // Pix or card is decided by the failed task's own type, not by the button that was
            // pressed.
            boolean pix = PagamentoWPSTask.PIX.equals(((PagamentoWPSTask) resultado).tipo);
            if (listener != null) {
                MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();
                listener.erroAoRealizarPagamento(estadoTicket.codigo, mensagem, cupom != null ? cupom.getIdCupom() : null,
                        MBFrameworkEstacionamento.getInstance(this).getPlaca(),
                        MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS(),
                        pix ? MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoPix : MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoCartao);
            }
            // For Pix, the host has already been told of the failure; then the client's Pix
            // transactions are queried. An empty list or a query error passes the original message
            // to PixPendenteCallback; a non-empty list lets it offer the pending one.
            if (pix) {
                // A Pix may already be open for this ticket: offer to go on with it. Without any
                // Pix of the client the refusal itself is shown.
                mostrarProgresso(R.string.mb_consultando);
                PixPendenteCallback pendente = new PixPendenteCallback(this, mensagem);
                tarefa = new ConsultaStatusPixTask(this, new ConexaoListener() {
                    @Override
                    public void onSucesso(TaskResult consulta) {
                        if (((ArrayList<?>) consulta.data).isEmpty()) {
                            pendente.onErro(consulta);
                        } else {
                            pendente.onSucesso(consulta);
                        }
                    }

                    @Override
                    public void onErro(TaskResult consulta) {
                        pendente.onErro(consulta);
                    }
                }, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), null);
                tarefa.execute();
                // Returns here so the error dialog below is not also shown; PixPendenteCallback
                // holds the message instead.
                return;
            }
        }
        // Any other failure, including a failed coupon re-query and a card refusal, shows the
        // message in a dialog.
        showErrorDialog(this, mensagem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 108 is the discount list, which returns the ticket with the chosen
        // promotion.
        if (requestCode == 108 && resultCode == RESULT_OK && data != null) {
            ParkingTicketState comDesconto = data.getParcelableExtra("ticket");
            if (comDesconto != null) {
                // one discount per ticket: the chosen promotion replaces a coupon applied before
                MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(null);
                estadoTicket = comDesconto;
                atualizarValores();
            }
        } else if (requestCode == 109 && resultCode == RESULT_OK && data != null) {
            // Request code 109 is the coupon list. The current promotion and coupon are saved, the
            // coupon is applied, and the ticket is queried again; onSucesso keeps the coupon's
            // promotion and onErro restores the saved pair.
            MBCupomEstacionamentoWPS cupom = data.getParcelableExtra("cupom");
            if (cupom != null) {
                promocaoAnterior = estadoTicket.promocao;
                cupomAnterior = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();
                MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(cupom);
                // The coupon may carry no promotion, in which case the query runs without one.
                estadoTicket.promocao = cupom.getPromocaoDoCupomSeHouver();
                mostrarProgresso(R.string.mb_consultando);
                tarefa = new ConsultaTicketTask(this, this, estadoTicket, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                tarefa.execute();
            }
        } else if (requestCode == 110 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a task still running, so it cannot report to a screen that has been destroyed.
        if (tarefa != null) {
            tarefa.cancel(true);
            tarefa = null;
        }
        super.onDestroy();
    }
}
