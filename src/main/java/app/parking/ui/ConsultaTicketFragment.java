/*
 * Lets the user look up a parking ticket by typed or scanned number, then opens the payment screen
 * for the ticket that is found. A scanned code is checked and copied into the number field, and
 * consultarTicket starts a ConsultaTicketTask that reports back through onSucesso or onErro. Those
 * callbacks share the consultaTask and consultaDialog fields with the cancel listener and
 * onDestroy. Both outcomes are logged to analytics and, under conditions, to MetricsRequest. A
 * failure also notifies the framework's registered listener.
 */
package app.parking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.session.CartaoUtil;
import br.com.ralratro.frameworkestacionamento.modelo.Ticket;
import app.requests.ConexaoListener;
import app.requests.ConsultaTicketTask;
import app.requests.MetricsRequest;
import app.requests.TaskResult;
import androidx.core.content.ContextCompat;
import barcode.ScanResult;
import analytics.AnalyticsTracker;
import app.ui.listeners.InstrucaoClickListener;
import app.ui.listeners.ViewClickListener;

import br.com.ralratro.frameworkestacionamento.ExtratoLinkcActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketLinkcActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

public class ConsultaTicketFragment extends BaseParkingFragment implements ConexaoListener {
    public static final int RESULT_NONE = 0;
    /**
     * Holds the ticket number; configurarViews caps it at 13 characters, and consultarTicket
     * requires at least 8.
     */
    public EditText numeroTicket;
    /**
     * The most recently started query, kept so the progress dialog's cancel listener and onDestroy
     * can cancel it.
     */
    public ConsultaTicketTask consultaTask;
    /**
     * Recreated on every query; the callbacks dismiss it, so they rely on consultarTicket having
     * run first.
     */
    public ProgressDialog consultaDialog;
    @Override
    public void onBarcodeResult(ScanResult scanResult) {
        // A null or empty scan is ignored silently, with no alert.
        String barcodeResult = scanResult.conteudo;
        if (barcodeResult != null && barcodeResult.isEmpty() == false) {

            // Accepts only 8 to 13 digits: "12345678" passes, while "1234567" (too short) and
            // "12AB5678" (letters) are rejected with an alert.
            boolean isNumero = barcodeResult.matches("\\d+") && barcodeResult.length() >= 8 && barcodeResult.length() <= 13;

            if (isNumero) {
                numeroTicket.setText(barcodeResult);

                // The scanned value passes the same length check inside consultarTicket, so
                // scanning and typing share one query path.
                consultarTicket();
            } else {
                mostrarAlerta(getString(R.string.mb_erro_ao_escanear_ticket));
            }
        }
    }

    @Override
    public void configurarViews() {
        numeroTicket = requireView().findViewById(R.id.estacionamento_numero_ticket);
        // The 13-character limit matches the upper bound that onBarcodeResult accepts for scanned
        // codes.
        numeroTicket.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});

        View scannerTicket = requireView().findViewById(R.id.estacionamento_scanner_ticket);
        scannerTicket.setOnClickListener(new ViewClickListener(2, this));

        Button consultarTicket = requireView().findViewById(R.id.estacionamento_consultar_ticket);
        consultarTicket.setOnClickListener(new InstrucaoClickListener(1, this));

    }

    @Override
    public void carregarDados() {
        ImageView poweredByView = requireView().findViewById(R.id.poweredbyView);
        if(MBFrameworkEstacionamento.getInstance(requireContext()).deveEsconderPoweredBy()){
            poweredByView.setVisibility(View.GONE);
        } else {
            Drawable poweredbyDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.mb_ico_estacionamento_powered_linkc);
            poweredByView.setImageDrawable(poweredbyDrawable);
        }
    }

    @Override
    public void apagarCartao() {
        // Stored cards are removed for the current client code only.
        CartaoUtil.apagarCartoes(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
        // Rebuilds the options menu so it reflects that the cards are gone.
        requireActivity().supportInvalidateOptionsMenu();
        mostrarAlerta(getString(R.string.mb_dados_cartao_apagados_sucesso));

        AnalyticsEvent event = AnalyticsTracker.criarEvento(requireContext(), R.string.mb_fb_item_tipo_cartao_de_credito);
        Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), event);
    }

    @Override
    public void irParaExtrato() {
        Intent extratoIntent = new Intent(requireContext(), ExtratoLinkcActivity.class);
        // If an extract screen is already in the task, activities above it are finished and that
        // instance is reused instead of a second copy being stacked.
        extratoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(extratoIntent);
    }

    @Override
    public String getCards() {
        return CartaoUtil.obterCartoes(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
    }

    public void consultarTicket() {
        boolean validacaoOk = true;

        // Only the minimum length is checked here; the input filter already caps the field at 13
        // characters.
        if (numeroTicket.getText().toString().length() < 8) {
            mostrarAlerta(getString(R.string.numero_ticket_incorreto_linkc));
            validacaoOk = false;
        }

        if (validacaoOk == false)
            return;

        consultaDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
        consultaDialog.setMessage(getString(R.string.mb_consultando));
        consultaDialog.setIndeterminate(true);
        consultaDialog.setCancelable(true);
        // Backing out of the dialog also cancels the running query with interruption, so waiting
        // can be abandoned without a result screen appearing.
        consultaDialog.setOnCancelListener(dialog -> {
            if (consultaDialog.isShowing()) {
                consultaDialog.dismiss();
            }
            if (consultaTask != null) {
                consultaTask.cancel(true);
            }
        });
        consultaDialog.show();

        AnalyticsEvent event = AnalyticsTracker.criarEventoConsulta(requireContext(), numeroTicket.getText().toString());
        Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, numeroTicket.getText().toString(), event);

        // The fragment passes itself as the listener, so the task's outcome arrives in onSucesso
        // or onErro below.
        consultaTask = new ConsultaTicketTask(requireActivity().getApplication(), this, numeroTicket.getText().toString());
        consultaTask.execute();
    }

    @Override
    public void onSucesso(TaskResult result) {
        if (this.consultaDialog.isShowing()) {
            consultaDialog.dismiss();
        }

        // The success payload is cast directly to Ticket, so the task must put a Ticket in
        // result.data.
        Ticket ticket = (Ticket) result.data;

        AnalyticsEvent event = AnalyticsTracker.criarEventoConsultaTicket(requireContext(), R.string.mb_fb_cat_estacionamento, true, ticket.numero);
        Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null,  ""  + ticket.numero, event);


        // Metrics are sent only when a tracking id is configured and non-empty; a null or "" id
        // skips the request.
        if (consultaTask != null &&
                MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null &&
                !MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId().isEmpty()) {
            MetricsRequest apiMetrics = new MetricsRequest(requireContext(), result, "consulta_ticket", MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), ticket.numero);
            apiMetrics.execute();
        }

        Intent pagamentoIntent = new Intent(requireContext(), PagarTicketLinkcActivity.class);
        // The whole Ticket goes to the payment activity as the "ticketLinkc" extra, so Ticket must
        // be storable in an Intent.
        pagamentoIntent.putExtra("ticketLinkc", ticket);
        startActivity(pagamentoIntent);

        // Clearing the field means the lookup screen is empty when the user comes back from
        // payment.
        numeroTicket.setText("");
    }

    @Override
    public void onErro(TaskResult result) {
        if (consultaDialog.isShowing()) {
            consultaDialog.dismiss();
        }

        if (result instanceof ConsultaTicketTask) {
            String mensagem = getString(R.string.mb_erro_conexao_consultar_ticket);
            String eventoErroGoogleAnalytics = getString(R.string.mb_ga_erro_ao_consultar_ticket);
            String ticketNumero = numeroTicket.getText().toString();

            // The specific message applies only when the error carries a non-empty text; with an
            // empty text the generic connection message stays, whatever the code.
            if (result.erro.getMensagem().equalsIgnoreCase("") == false) {

                // With a non-empty message, -404 shows the not-found text, -401 keeps the generic
                // text, and any other code shows the server's own message, e.g. code -500 with
                // "Sistema indisponível" shows that text.
                if (result.erro.codigo == -404) {
                    mensagem = getString(R.string.mb_erro_conexao_ticket_nao_encontrado);
                } else if (result.erro.codigo == -401) {
                    mensagem = getString(R.string.mb_erro_conexao_consultar_ticket);
                } else {
                    mensagem = result.erro.getMensagem();
                }
            }

            AnalyticsEvent event = AnalyticsTracker.criarEventoConsultaTicket(requireContext(), R.string.mb_fb_cat_estacionamento, false, ticketNumero);
            Bundle bundle = (Bundle) event.params;
            // The analytics bundle receives the message actually shown, while the event label gets
            // the raw server message.
            bundle.putString("mensagem", mensagem);
            Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento),
                    eventoErroGoogleAnalytics,
                    result.erro.getMensagem(),
                    "" + ticketNumero,
                    event);

            if (MBFrameworkEstacionamento.getInstance(requireContext()).getLinkcListener() != null) {
                PaymentScreen linkcListener = MBFrameworkEstacionamento.getInstance(requireContext()).getLinkcListener();
                linkcListener.erroAoConsultarTicket();
            }

            if (consultaTask != null) {
                MetricsRequest apiMetrics = new MetricsRequest(requireContext(), result, "consulta_ticket", MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), ticketNumero);
                // Marks the metrics record as a failure and labels it with the same message the
                // user sees.
                apiMetrics.hasError = true;
                apiMetrics.errorLabel = mensagem;
                apiMetrics.execute();
            }

            mostrarAlerta(mensagem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.trackScreen(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_fb_sw_estacionamento), null, null);
    }

    @Override
    public void onDestroy() {
        // Cancelling and nulling the task keeps a query from continuing to work for a fragment
        // that no longer exists.
        if (this.consultaTask != null) {
            this.consultaTask.cancel(true);
            this.consultaTask = null;
        }
        // Dismissing here keeps the progress dialog from outliving the fragment's window.
        if (this.consultaDialog != null && this.consultaDialog.isShowing()) {
            this.consultaDialog.dismiss();
        }
        super.onDestroy();
    }

}
