/*
 * Runs a WPS parking ticket lookup. configurarViews wires the number field, the scanner and the
 * lookup button. consultarTicket shows a cancellable progress dialog and starts a
 * ConsultaTicketTask with the number, the stored plate and any applied coupon's promotion; the
 * task answers through onSucesso or onErro. A success opens the payment screen with the returned
 * ticket. An error shows an alert whose message depends on its code. When the framework has a
 * tracking id, a metrics event is sent for the lookup. The running task is kept so onDestroy can
 * cancel it.
 */
package app.parking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.requests.ConexaoListener;
import app.requests.ConsultaTicketTask;
import app.requests.MetricsRequest;
import app.requests.TaskResult;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.frameworkestacionamento.SalvarPlacaDialog;
import br.com.ralratro.frameworkestacionamento.ExtratoWPSActivity;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketState;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import barcode.ScanResult;

/**
 * WPS ticket lookup, added by MBFrameworkEstacionamento or hosted by EstacionamentoWPSActivity.
 * The number is typed or scanned; the ticket the gateway computes opens PagarTicketWPSActivity
 * ("ticket"). Without a stored plate the plate is asked first (SalvarPlacaDialog).
 */
public class ConsultaHolder extends BaseParkingFragment implements ConexaoListener {
    public static final int DEFAULT_CODE = 0;
    public EditText numeroTicket;
    public ConsultaTicketTask consultaTask;
    /**
     * Created anew for each lookup. onSucesso and onErro read it, so they rely on consultarTicket
     * having run first.
     */
    public ProgressDialog progressDialog;

    @Override
    public void configurarViews() {
        numeroTicket = requireView().findViewById(R.id.estacionamento_numero_ticket);
        // The 20-character limit matches the 1 to 20 digits a scanned code may have.
        numeroTicket.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        requireView().findViewById(R.id.estacionamento_scanner_ticket).setOnClickListener(new FragmentClickListener(this, 1));
        requireView().findViewById(R.id.estacionamento_consultar_ticket).setOnClickListener(v -> consultarTicket());
        // The form shows only when a plate is stored; otherwise the plate dialog opens first.
        exibirConsulta(MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca() != null);
    }

    @Override
    public void carregarDados() {
        ImageView poweredBy = requireView().findViewById(R.id.poweredbyView);
        if (MBFrameworkEstacionamento.getInstance(requireContext()).deveEsconderPoweredBy()) {
            poweredBy.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the lookup form; false clears it and asks the car's plate first.
     */
    public void exibirConsulta(boolean exibir) {
        // INVISIBLE hides the form but keeps its layout space.
        requireView().setVisibility(exibir ? View.VISIBLE : View.INVISIBLE);
        if (!exibir) {
            numeroTicket.setText("");
            new SalvarPlacaDialog().show(getChildFragmentManager(), "placa");
        }
    }

    /** Tells that the CPF/CNPJ typed is not valid. */
    public void showValidaCpfDialog(ConsultaHolder holder) {
        new AlertDialog.Builder(holder.requireContext())
                .setTitle(R.string.mb_atencao)
                .setMessage(R.string.mb_cpf_cnpj_invalido)
                .setCancelable(false)
                .setPositiveButton(R.string.mb_ok, null)
                .show();
    }

    public void consultarTicket() {
        String numero = numeroTicket.getText().toString();
        if (numero.isEmpty()) {
            // An empty number shows an alert and sends no request.
            mostrarAlerta(getString(R.string.numero_ticket_incorreto_nepos, 1));
            return;
        }
        progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_consultando));
        progressDialog.setIndeterminate(true);
        // The user may dismiss the dialog while the task still runs, which is why the callbacks
        // check isShowing.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new MultiCancelListener(0, this));
        progressDialog.show();

        ParkingTicketState ticket = new ParkingTicketState();
        ticket.codigo = numero;
        ticket.placa = MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca();
        // a coupon the host started the framework with gives its discount from the first lookup
        MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado();
        if (cupom != null) {
            // The promotion is attached only when a coupon was applied; otherwise the ticket has
            // none.
            ticket.promocao = cupom.getPromocaoDoCupomSeHouver();
        }
        consultaTask = new ConsultaTicketTask(requireContext(), this, ticket,
                MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
        consultaTask.execute();
    }

    @Override
    public void onSucesso(TaskResult resultado) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // On success the task's data is the computed ticket, which the payment screen receives as
        // "ticket".
        ParkingTicketState ticket = (ParkingTicketState) resultado.data;
        if (MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null) {
            new MetricsRequest(requireContext(), resultado, "consulta_ticket",
                    MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), ticket.codigo).execute();
        }
        Intent intent = new Intent(requireContext(), PagarTicketWPSActivity.class);
        intent.putExtra("ticket", ticket);
        startActivity(intent);
        // The field is cleared only after a success, so a failed number stays visible for
        // correction.
        numeroTicket.setText("");
    }

    @Override
    public void onErro(TaskResult resultado) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The message is chosen in order: -404 gives the not-found text; otherwise a non-empty
        // server message is used; otherwise the generic lookup error is shown. For example, code
        // -500 with an empty message shows the generic text.
        String mensagem = getString(R.string.mb_erro_conexao_consultar_ticket);
        if (resultado.erro.codigo == -404) {
            mensagem = getString(R.string.mb_erro_conexao_ticket_nao_encontrado);
        } else if (!resultado.erro.getMensagem().isEmpty()) {
            mensagem = resultado.erro.getMensagem();
        }
        // The number is read from the field, which still holds it because only a success clears
        // it.
        if (consultaTask != null && MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null) {
            MetricsRequest metricas = new MetricsRequest(requireContext(), resultado, "consulta_ticket",
                    MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), numeroTicket.getText().toString());
            // The error metric carries the same message the alert shows.
            metricas.hasError = true;
            metricas.errorLabel = mensagem;
            metricas.execute();
        }
        mostrarAlerta(mensagem);
    }

    @Override
    public void onBarcodeResult(ScanResult scanResult) {
        // An empty or cancelled scan is ignored without an alert.
        if (scanResult == null || scanResult.conteudo == null || scanResult.conteudo.isEmpty()) {
            return;
        }
        // Only 1 to 20 digits are accepted. For example, "0012345" is looked up, while "AB12" or
        // 21 digits show the scan error.
        if (!scanResult.conteudo.matches("\\d{1,20}")) {
            mostrarAlerta(getString(R.string.mb_erro_ao_escanear_ticket));
            return;
        }
        numeroTicket.setText(scanResult.conteudo);
        // A valid scan fills the field and starts the lookup at once.
        consultarTicket();
    }

    @Override
    public void apagarCartao() {
    }

    @Override
    public String getCards() {
        return "";
    }

    @Override
    public void irParaExtrato() {
        Intent intent = new Intent(requireContext(), ExtratoWPSActivity.class);
        // Reuses an extract screen already in the stack instead of opening another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        if (consultaTask != null) {
            // The task is cancelled so it does not call back into a destroyed fragment, and the
            // reference is dropped.
            consultaTask.cancel(true);
            consultaTask = null;
        }
        super.onDestroy();
    }
}
