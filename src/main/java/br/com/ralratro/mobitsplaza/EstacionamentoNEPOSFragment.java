/*
 * Runs a parking ticket lookup for NEPOS tickets. On creation it reads the ESCANEAR_DISPONIVEL
 * flag from the activity's manifest metadata to show or hide the scanner. pagar rejects an empty
 * number, logs analytics, shows a progress dialog and starts two requests together: a profile
 * fetch, and a NeposParkingRequest carrying the client's userId and token, the card number and a
 * capture type. A profile success saves the client and, if sharing has been revoked, cancels both
 * requests and closes the activity. A parking success opens ParkingTicketPaymentActivity through
 * the host activity. Every error is reported to metrics and analytics, and a -401 also logs the
 * user out.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.session.AccountStorage;
import app.session.AppUtils;
import app.ui.RalratroApp;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.MetricsRequest;
import app.network.NeposParkingRequest;
import app.network.ProfileRequest;

import app.model.Cliente;
import app.model.NeposResult;

public class EstacionamentoNEPOSFragment extends EstacionamentoFragment implements ConnectionListener {

    private boolean escanear;

    private EditText codBarra;
    private ProgressDialog carregando;
    private Cliente cliente;

    private NeposParkingRequest conexaoConsultarTicket;
    private ProfileRequest conexaoObterConta;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.estacionamento_nepos_frag, container, false);

        // The client created here provides the userId and token placed on the parking request, and
        // the userId for metrics.
        cliente = new Cliente(getActivity());

        try {
            // Reads the flag from the metadata of this activity's manifest entry. A missing key
            // gives true through the getBoolean default. Any exception, such as a null metaData
            // bundle, also falls back to true.
            escanear = getActivity().getPackageManager().getActivityInfo(getActivity().getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).metaData.getBoolean("ESCANEAR_DISPONIVEL", true);
        } catch (Exception e) {
            escanear = true;
        }

        criarLayoutParaPagamento(view);

        return view;
    }

    private void criarLayoutParaPagamento(View view) {
        codBarra = view.findViewById(R.id.estacionamento_nepos_numero_ticket);
        codBarra.setText(codBarraString);

        view.findViewById(R.id.estacionamento_nepos_consultar_ticket).setOnClickListener(this::pagarAoConsultar);

        // Visibility is set explicitly in both cases, and the scanner listener is attached only
        // when the scanner row is shown.
        if (!escanear) {
            ((LinearLayout) view.findViewById(R.id.estacionamento_nepos_layout_escanear)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) view.findViewById(R.id.estacionamento_nepos_layout_escanear)).setVisibility(View.VISIBLE);
            view.findViewById(R.id.estacionamento_nepos_scanner_ticket).setOnClickListener(this::escanearTicket);
        }
    }

    /**
     * Click target for the consult button. The View argument is ignored.
     */
    public void pagarAoConsultar(View v) {
        pagar();
    }

    private void iniciarConexaoConsultarTicket() {
        // Non-cancelable, so no second lookup can start while the requests run.
        carregando = ProgressDialog.show(getActivity(), null, getString(R.string.consultando), true);
        carregando.setCancelable(false);

        conexaoObterConta = new ProfileRequest(this, AccountStorage.getAccountCookie(getActivity()));
        conexaoObterConta.start();


        // Every field must be set before start, since the request reads them when it runs.
        conexaoConsultarTicket = new NeposParkingRequest(this);
        conexaoConsultarTicket.userId = cliente.getUserId();
        conexaoConsultarTicket.token = cliente.getToken();
        conexaoConsultarTicket.cardNumber = codBarra.getText().toString();
        // 1 quando o número foi alterado em relação ao lido pelo scanner
        conexaoConsultarTicket.captureType = !codBarra.getText().toString().equalsIgnoreCase(codBarraString) ? 1 : 0;
        conexaoConsultarTicket.start();
    }

    /**
     * The order is validation, then the consultar_item event, then the requests, so unlike the
     * Linkc screen an empty number is never logged.
     */
    public void pagar() {
        if (!verificarTicketValido(codBarra.getText().toString()))
            return;

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
        getmFirebaseAnalytics().logEvent("consultar_item", params);

        iniciarConexaoConsultarTicket();
    }

    public void escanearTicket(View v) {
        escanearCodigoBarras(2031);
    }

    /**
     * Scanner path: non-digits are stripped and the result is written to the field. If nothing is
     * left, it stops here, and removerNaoNumericos has already shown the invalid-ticket message. A
     * null or empty codBarraString goes straight to pagar with whatever is typed.
     */
    @Override
    public void pagarTicketLeitor() {
        if (codBarraString != null && codBarraString.length() > 0) {
            removerNaoNumericos();
            codBarra.setText(codBarraString);
            if(codBarraString.isEmpty()) return;
        }
        pagar();
    }

    private void removerNaoNumericos() {
        // Keeps only the ASCII digits. For example, "AB-1234 5" becomes "12345", and "ABC" becomes
        // an empty string.
        codBarraString = codBarraString.replaceAll("[^0-9]", "");
        if (codBarraString.isEmpty())
            Snackbar.make(getView(), R.string.ticket_invalido_nepos, Snackbar.LENGTH_SHORT).show();
    }

    public boolean verificarTicketValido(String ticket) {
        // Only an empty number is rejected. Typed input has no length or digit check.
        if (ticket.length() == 0) {
            Snackbar.make(getView(), R.string.numero_ticket_vazio, Snackbar.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void conexaoRetornouComErro(HttpTask conexao) {
        // Returns when the fragment is no longer attached, before any getString or view lookup
        // that would need a context.
        if (getContext() == null)
            return;

        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        // Any request's -401 is treated as an expired session, whether it came from the profile
        // request or the parking request.
        if (conexao.error.getCode() == -401) {
            conexaoConsultarTicket.cancelRequest(); // Cancelando a conexão de consulta pois a sessão expirou

            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(R.string.aviso);
            b.setMessage(R.string.erro_sessao_expirada);
            b.setPositiveButton(android.R.string.ok, (dialog, which) -> irParaInicio(getActivity()));
            b.show();

            // Efetuando o logout pois o token de autenticação expirou
            AccountStorage.logout(getActivity());
        } else {
            String mensagem = getString(R.string.erro_conexao_consultar_ticket);
            // For -422 the server's own message is shown, falling back to the generic consult
            // error when that message is empty.
            if (conexao.error.getCode() == -422) {
                mensagem = conexao.error.getMessage();
                if (mensagem.equalsIgnoreCase("")) {
                    mensagem = getString(R.string.erro_conexao_consulta);
                }
            }
            Snackbar.make(getView(), mensagem, Snackbar.LENGTH_SHORT).show();
        }

        // Metrics are sent for every error, including -401 and profile errors, unless onDestroy
        // has already cleared the parking request.
        if (conexaoConsultarTicket != null) {
            MetricsRequest conexao2 = new MetricsRequest(conexao, "consulta_ticket", cliente.getUserId(), codBarra.getText().toString());
            conexao2.error2 = true;
            conexao2.errorLabel = conexao.error.getMessage();
            conexao2.start();
        }

        AppUtils.registerFragmentError(this);

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        // The analytics message is the raw server error, not necessarily the text the Snackbar
        // showed.
        params.putString("mensagem", truncarFirebase(conexao.error.getMessage()));
        params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
        getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask conexao) {
        if (getContext() == null)
            return;

        if (conexao instanceof ProfileRequest) {
            // The fetched client is saved under a separate variable. The cliente field keeps the
            // instance built in onCreateView.
            Cliente cliente2 = (Cliente) conexao.getResult();
            cliente2.save(requireContext());
            // When sharing is inactive, both requests are cancelled so a parking result cannot
            // open the payment screen, and OK finishes the host activity.
            if (!cliente2.isCompartilhamentoAtivo()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.erro);
                builder.setMessage(R.string.erro_compartilhamento_revogado);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> requireActivity().finish());
                builder.show();
                conexaoObterConta.cancelRequest();
                conexaoConsultarTicket.cancelRequest();
            }
        } else {
            if (carregando.isShowing()) {
                carregando.dismiss();
            }

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

            NeposResult resultNepos = (NeposResult) conexao.getResult();
            // Overwrites number with the field text, so the payment screen gets the number the
            // user looked up.
            resultNepos.number = codBarra.getText().toString();

            if (conexaoConsultarTicket != null) {
                MetricsRequest conexao2 = new MetricsRequest(conexao, "consulta_ticket", cliente.getUserId(), codBarra.getText().toString());
                conexao2.start();
            }

            Context context = getActivity().getApplicationContext();
            Class classOfActivity = RalratroApp.sdkManager.resolve(ParkingTicketPaymentActivity.class).getClass();

            Intent ticketEstacionamentoIntent = new Intent(context, classOfActivity);
            ticketEstacionamentoIntent.putExtra("ticketNEPOS", resultNepos);
            // Launched through the host activity, so the result for request code 2001 is delivered
            // to the activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(ticketEstacionamentoIntent, 2001);

            limparCampos();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancelando as requisições pendentes pois a fragment foi destruída
        if (conexaoConsultarTicket != null) {
            conexaoConsultarTicket.cancelRequest();
            conexaoConsultarTicket = null;
        }

        if (conexaoObterConta != null) {
            conexaoObterConta.cancelRequest();
            conexaoObterConta = null;
        }

        // The progress dialog is also dismissed here, since callbacks stop being handled once the
        // requests are cancelled.
        if (carregando != null)
            carregando.dismiss();

        super.onDestroy();
    }

    /**
     * Limpa os campos após a consulta do ticket
     */
    @Override
    public void limparCampos() {
        // The inherited state is cleared first, then the input field.
        super.limparCampos();
        codBarra.setText("");
    }

}
