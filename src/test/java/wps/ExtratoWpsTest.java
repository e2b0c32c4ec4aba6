/*
 * Checks the parking statement of payments. One test makes two card payments at the stub gateway,
 * one for this client and one for another, then walks from My account to the statement, where only
 * this client's payment is listed and opens its receipt. The other test opens the statement on a
 * bare host with no payments and expects the empty-list text. Payments are made through the
 * gateway endpoint the app itself calls, so the statement reads stored records.
 */
package wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import br.com.ralratro.frameworkestacionamento.ExtratoWPSActivity;
import br.com.ralratro.frameworkestacionamento.ReciboWPSActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.Integrador;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import stubs.host.AppDriver;
import testing.App;
import testing.Servers;

/** Receipts: the client's WPS payments, listed by Integrador.abrirExtratoWps from My account, each opening its receipt. */
@RunWith(RobolectricTestRunner.class)
public class ExtratoWpsTest {

    /** A card payment made at the gateway for this client and ticket (the app's own call). */
    static JSONObject pagoComCartao(String cliente, String ticket, int valor) throws Exception {
        // Builds the payment body with the test key and garage and returns the gateway's JSON
        // answer. valor is in cents.
        return Wps.chamar("POST", "/wps/2/pagamentos", new JSONObject().put("apiKey", Wps.apiKey()).put("idGaragem", Wps.GARAGEM)
                .put("codigoCliente", cliente).put("numeroTicket", ticket).put("valor", valor).put("tipo", "CARTAO")
                .put("cartao", new JSONObject().put("numero", "5555555555554444").put("portador", "MARIA SOUZA")
                        .put("validade", "10/29").put("codigoSeguranca", "321").put("documento", "")).toString());
    }

    static ExtratoWPSActivity abrirExtrato(Wps.Host host, ArrayList<String> falhas) throws Exception {
        // Opens the statement with the Wps constants and a failure sink. Wps.seguir then starts
        // the activity abrirExtratoWps queued on the host.
        Integrador.abrirExtratoWps(host, "Estacionamento Shopping Metrô Itaquera", Wps.URL_GATEWAY, Wps.SENHA, Wps.TRACKING, Wps.GARAGEM,
                Wps.CLIENTE, falhas::add, null, null, new Wps.Ouvinte());
        return (ExtratoWPSActivity) Wps.seguir(host);
    }

    @Test
    public void theClientsReceiptsAreListedAndOneOpens() throws Exception {
        parking.Parking.fresh();
        // The answer is kept for its numeroNfse, which the receipt must show below.
        JSONObject meu = pagoComCartao(Wps.CLIENTE, "100200301", 1200);
        // Another client's payment, which the statement must leave out.
        pagoComCartao("outro-cliente", "100200303", 2800);

        // My account's parking statement, of the mall built for WPS
        App.pagamento(R.integer.pagamento_wps);
        AppDriver driver = new AppDriver();
        // App.pagamento ran before home started, so My account offers this gateway's parking
        // statement.
        Activity conta = App.conta(driver, App.home(driver)).tela;
        ((ViewGroup) conta.findViewById(R.id.informcoes_pagamento_estacionamento_container)).getChildAt(0).performClick();
        ExtratoWPSActivity extrato = (ExtratoWPSActivity) Wps.seguir(conta);
        // The list fragment is polled because the statement shows it only after loading the
        // payments.
        assertTrue(AppDriver.waitFor(() -> extrato.getSupportFragmentManager().findFragmentById(R.id.extrato_lista_frag) != null, 10_000));
        ListFragment lista = (ListFragment) extrato.getSupportFragmentManager().findFragmentById(R.id.extrato_lista_frag);
        assertEquals("only this client's payments", 1, lista.getListAdapter().getCount());

        Wps.tocarLinha(lista, 0);
        ReciboWPSActivity recibo = (ReciboWPSActivity) Wps.seguir(extrato);
        assertEquals("100200301", recibo.numeroTicket.getText().toString());
        // A receipt opened from the statement hides the payment-success banner and the CPF/CNPJ
        // row.
        assertEquals(View.GONE, recibo.findViewById(R.id.sucesso_pagamento).getVisibility());
        assertEquals(meu.getString("numeroNfse"), recibo.nfseNumero.getText().toString());
        assertEquals(View.GONE, recibo.wrapperCpfCnpj.getVisibility());
    }

    @Test
    public void withoutPaymentsTheListSaysSo() throws Exception {
        Servers.fresh();
        ExtratoWPSActivity extrato = abrirExtrato(Wps.host(), new ArrayList<>());

        // Polled because the empty state appears only after the gateway's empty answer is handled.
        assertTrue(AppDriver.waitFor(() -> extrato.findViewById(R.id.lista_vazia_layout).getVisibility() == View.VISIBLE, 10_000));
        assertEquals(extrato.getString(R.string.mb_nao_ha_pagamento_extrato),
                ((TextView) extrato.findViewById(R.id.lista_vazia_texto)).getText().toString());
    }
}
