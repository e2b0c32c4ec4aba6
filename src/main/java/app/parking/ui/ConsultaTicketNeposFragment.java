/*
 * Lets the user look up a parking ticket by typing its number or scanning a barcode, then hands a
 * found ticket to the payment screen. configurarViews wires the number field, the scanner button
 * and the consult button. onBarcodeResult checks a scan, writes it into the field and calls
 * consultarTicket, which shows a cancelable progress dialog, sends analytics and starts a
 * ConsultaTicketTask with this fragment as its listener. The task reports back through onSucesso
 * or onErro, which both close the dialog first. progressDialog and consultaTask are shared by
 * these methods, and onDestroy cancels the task and closes the dialog.
 */
package app.parking.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import analytics.Analytics;
import app.requests.ConexaoListener;
import app.requests.ConsultaTicketTask;
import app.requests.MetricsRequest;
import app.requests.TaskResult;
import app.ui.listeners.PromocaoClickListener;
import br.com.ralratro.frameworkestacionamento.ExtratoNeposActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import androidx.core.content.ContextCompat;
import br.com.ralratro.frameworkestacionamento.modelo.Ticket;
import barcode.ScanResult;
import analytics.AnalyticsTracker;
import analytics.AnalyticsEvent;
import app.session.CartaoUtil;

public class ConsultaTicketNeposFragment extends BaseParkingFragment implements ConexaoListener {
    /**
     * Holds the ticket number. It is capped at 20 characters, the same limit onBarcodeResult
     * applies to scans, and it is cleared after a successful lookup.
     */
    public EditText numeroTicket;
    /**
     * A new dialog is created on each consultarTicket call. onSucesso and onErro call isShowing on
     * it, so they rely on consultarTicket having run first.
     */
    public ProgressDialog progressDialog;
    /**
     * The lookup in flight. Each consultarTicket call replaces it, it is cancelled when the
     * progress dialog is cancelled or the fragment is destroyed, and only onDestroy sets it back
     * to null.
     */
    public ConsultaTicketTask consultaTask;

    @Override
    public void configurarViews() {
        numeroTicket = requireView().findViewById(R.id.estacionamento_numero_ticket);
        numeroTicket.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        requireView().findViewById(R.id.estacionamento_scanner_ticket).
                setOnClickListener(new PromocaoClickListener(1, this));

        Button consultarTicket = requireView().findViewById(R.id.estacionamento_consultar_ticket);
        consultarTicket.setOnClickListener(new ParkingClickListener(this, 1));
    }

    @Override
    public void carregarDados() {
        ImageView poweredBy = requireView().findViewById(R.id.poweredbyView);

        // When the framework asks to hide it, the powered-by image is removed from layout with
        // GONE; otherwise it is given the Nepos powered-by drawable.
        if (MBFrameworkEstacionamento.getInstance(requireContext()).deveEsconderPoweredBy()) {
            poweredBy.setVisibility(View.GONE);
        } else {
            poweredBy.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                    R.drawable.mb_ico_estacionamento_powered_nepos));
        }
    }

    // Consulta
    public void consultarTicket() {
        boolean campoNumero = false;

        // Only an empty field is rejected; any non-empty text, digits or not, is sent as the
        // ticket number. The alert message receives 1 as its format argument.
        if (numeroTicket.getText().toString().length() < 1) {
            mostrarAlerta(getString(R.string.numero_ticket_incorreto_nepos, 1));
        } else {
            campoNumero = true;
        }

        if (!campoNumero) {
            return;
        }

        progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_consultando));
        progressDialog.setIndeterminate(true);
        // Cancelable so the back key can end the wait. The listener then closes the dialog and
        // also cancels the task, so the lookup stops instead of running on unseen.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (consultaTask != null) {
                    consultaTask.cancel(true);
                }
            }
        });

        progressDialog.show();

        // Analytics go out before the task starts, so every attempt is counted even if it later
        // fails or is cancelled.
        AnalyticsEvent evento = AnalyticsTracker.criarEventoConsulta(requireContext(),
                numeroTicket.getText().toString());

        Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento),
                getString(R.string.mb_ga_consultar_ticket), null,
                numeroTicket.getText().toString(), evento);

        // Passing this fragment as the listener routes the task's outcome back to onSucesso or
        // onErro.
        consultaTask = new ConsultaTicketTask(requireContext(), this,
                numeroTicket.getText().toString());
        consultaTask.execute();
    }

    // Leitura Barcode
    @Override
    public void onBarcodeResult(ScanResult scanResult) {
        String codigoTicket = scanResult.conteudo;

        // A scan with no content is ignored silently, while content that is not valid raises an
        // alert below.
        if (codigoTicket == null || codigoTicket.isEmpty()) {
            return;
        }

        // Accepts only 1 to 20 digits, matching the field's 20-character filter. For example
        // "12A4" or a 21-digit code triggers the scan-error alert.
        if (!(codigoTicket.matches("\\d+") && codigoTicket.length() >= 1
                && codigoTicket.length() <= 20)) {
            mostrarAlerta(getString(R.string.mb_erro_ao_escanear_ticket));
            return;
        }

        // Example: format 512 with "123456789012" becomes "0123456789012". The same 12 digits
        // under any other format code, or 13 digits under 512, pass unchanged.
        if (scanResult.formato == 512
                && codigoTicket.length() == 12) {
            //Padronizar ticket como 13 digitos
            codigoTicket = "0" + codigoTicket;
        }

        numeroTicket.setText(codigoTicket);
        // The text is set first so that consultarTicket reads a scanned code from the field
        // exactly as it would a typed one.
        consultarTicket();
    }

    // Sucesso e Falha
    @Override
    public void onSucesso(TaskResult resultado) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // For a successful lookup resultado.data must be a Ticket; any other type throws
        // ClassCastException here.
        Ticket ticket = (Ticket) resultado.data;

        AnalyticsEvent evento = AnalyticsTracker.criarEventoConsultaTicket(requireContext(),
                R.string.mb_fb_cat_estacionamento, true, ticket.numero);

        Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento),
                getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null,
                "" + ticket.numero, evento);

        // Metrics are sent only when the task is still set and a non-empty tracking id is
        // configured. For example a null or "" id skips the MetricsRequest, while the analytics
        // above are still sent.
        if (consultaTask != null &&
                MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null &&
                !MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId().isEmpty()) {
            new MetricsRequest(requireContext(), resultado, "consulta_ticket",
                    MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(),
                    ticket.numero).execute();
        }

        Intent pagarTicketNeposActivity = new Intent(requireContext(),
                PagarTicketNeposActivity.class);
        // The ticket travels as an intent extra under the key "ticketNepos", which the payment
        // activity must read back with the same key.
        pagarTicketNeposActivity.putExtra("ticketNepos", ticket);
        startActivity(pagarTicketNeposActivity);

        // The field is cleared after payment is launched, so coming back to this screen starts
        // with an empty number.
        numeroTicket.setText("");
    }

    @Override
    public void onErro(TaskResult resultado) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (resultado instanceof ConsultaTicketTask) {
            String mensagemErro = getString(R.string.mb_erro_conexao_consultar_ticket);
            String numTicket = numeroTicket.getText().toString();

            // How the message is chosen: an empty server message keeps the generic connection
            // error, code -404 with any non-empty message shows the not-found text, and any other
            // code shows the server message as is. For example code 500 with message "X" displays
            // "X".
            if (!resultado.erro.getMensagem().equalsIgnoreCase("")) {
                if (resultado.erro.codigo == -404) {
                    mensagemErro = getString(R.string.mb_erro_conexao_ticket_nao_encontrado);
                } else {
                    mensagemErro = resultado.erro.getMensagem();
                }
            }

            // When an external Nepos listener is registered, it receives the typed number and the
            // raw server message, not the localized text chosen above.
            if (MBFrameworkEstacionamento.getInstance(requireContext()).getNeposListener() != null) {
                MBFrameworkEstacionamento.getInstance(requireContext()).getNeposListener().
                        erroAoRealizarConsultaNepos(numTicket, resultado.erro.getMensagem());
            }

            AnalyticsEvent evento = AnalyticsTracker.criarEventoConsultaTicket(requireContext(),
                    R.string.mb_fb_cat_estacionamento, false, numTicket);
            ((Bundle) evento.params).putString("mensagem", mensagemErro);

            Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento),
                    getString(R.string.mb_ga_erro_ao_consultar_ticket),
                    resultado.erro.getMensagem(), numTicket, evento);

            // Unlike onSucesso, error metrics do not check the tracking id. hasError and
            // errorLabel mark the request as a failure that carries the message shown to the user.
            if (consultaTask != null) {
                MetricsRequest metricas = new MetricsRequest(requireContext(), resultado,
                        "consulta_ticket",
                        MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(),
                        numTicket);
                metricas.hasError = true;
                metricas.errorLabel = mensagemErro;
                metricas.execute();
            }

            mostrarAlerta(mensagemErro);
        }
    }

    @Override
    public void apagarCartao() {
        // Deletes the stored card for the current client and Nepos garage, then invalidates the
        // options menu so it is rebuilt after the deletion.
        CartaoUtil.apagarCartao(requireContext(),
                MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(),
                MBFrameworkEstacionamento.getInstance(requireContext()).getMBGaragemNepos().
                        getIdEstacionamento());
        requireActivity().supportInvalidateOptionsMenu();
        mostrarAlerta(getString(R.string.mb_dados_cartao_apagados_sucesso));

        AnalyticsEvent evento = AnalyticsTracker.criarEvento(requireContext(),
                R.string.mb_fb_item_tipo_cartao_de_credito);

        Analytics.trackEvent(requireContext(),
                getString(R.string.mb_ga_estacionamento),
                getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), evento);
    }

    @Override
    public void irParaExtrato() {
        Intent intent = new Intent(requireContext(), ExtratoNeposActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a statement activity already in the back stack
        // and closes those above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.trackScreen(requireContext(), getString(R.string.mb_ga_estacionamento),
                getString(R.string.mb_fb_sw_estacionamento), null, null);
    }


    @Override
    public void onDestroy() {
        // The task is cancelled and the dialog closed before super.onDestroy. Nulling the task
        // also makes the consultaTask checks in onSucesso and onErro skip their metrics.
        if (consultaTask != null) {
            consultaTask.cancel(true);
            consultaTask = null;
        }

        // The null check is needed because the dialog only exists once a lookup has started.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public String getCards() {
        // Reads the stored card under the same client and garage keys that apagarCartao deletes.
        return CartaoUtil.obterCartao(requireContext(),
                MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(),
                MBFrameworkEstacionamento.getInstance(requireContext()).getMBGaragemNepos().
                        getIdEstacionamento());
    }

}
