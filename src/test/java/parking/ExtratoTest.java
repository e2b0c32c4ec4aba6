/*
 * Checks the framework's two statement screens, each launched through MBFrameworkEstacionamento
 * from an EstacionamentoActivity host started in setUp. Each test puts payment records into the
 * server's JSON, starts a statement, and waits in lista until its ListView has rows. It then taps
 * the first row with tocar and follows to the receipt activity to read its fields. The seeded data
 * always includes one record that must not be listed, so the row count of 1 shows the filtering by
 * client in one test and by age in the other.
 */
package parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.ralratro.frameworkestacionamento.ExtratoLinkcActivity;
import br.com.ralratro.frameworkestacionamento.ExtratoNeposActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.ReciboLinkcActivity;
import br.com.ralratro.frameworkestacionamento.ReciboNeposActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;

/** The parking statements of the framework: the client's payments, each opening its receipt. */
@RunWith(RobolectricTestRunner.class)
public class ExtratoTest {

    private MallServer server;
    private AppDriver driver;
    /**
     * Both framework entry points get this activity as context, and driver.follow(host, ...) then
     * picks up the statement that it started.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = Parking.fresh();
        driver = new AppDriver();
        host = driver.start(new Intent(RuntimeEnvironment.getApplication(), EstacionamentoActivity.class));
    }

    /**
     * Polls until android.R.id.list exists and has at least one row, then returns it. The
     * one-element array lets the lambda hand out the view it found. The result of waitFor is not
     * checked here, so after a timeout the returned list may be null or empty and the later count
     * assertion fails.
     */
    private static ListView lista(Activity extrato) {
        ListView[] lista = new ListView[1];
        AppDriver.waitFor(() -> (lista[0] = extrato.findViewById(android.R.id.list)) != null && lista[0].getCount() > 0, 10_000);
        return lista[0];
    }

    /**
     * Builds the row's view from the adapter and passes it to performItemClick with its position
     * and id, which runs the list's item click listener the way a tap would. Parking.idle() then
     * lets the activity that the click starts be recorded.
     */
    private static void tocar(ListView lista, int posicao) {
        lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, lista.getAdapter().getItemId(posicao));
        Parking.idle();
    }

    @Test
    public void linkcStatementListsTheClientsPaymentsAndOpensTheReceipt() throws Exception {
        // Payment times are taken from the current clock: the first payment is one hour (3_600_000
        // ms) old and the second is made now.
        long agora = System.currentTimeMillis();
        // Only the first payment belongs to Parking.CLIENTE. The second has another consumer and
        // an empty document and must be left out of the list.
        server.data.put("linkc_pagamentos", new org.json.JSONArray()
                .put(new JSONObject().put("id", "9001").put("ticket", "11112222").put("consumidor", Parking.CLIENTE).put("documento", "52998224725")
                        .put("valor", "24.00").put("pago_em", agora - 3_600_000L).put("cartaoMascarado", "XXXX-XXXX-XXXX-1111"))
                .put(new JSONObject().put("id", "9002").put("ticket", "33334444").put("consumidor", "outro-cliente").put("documento", "")
                        .put("valor", "12.00").put("pago_em", agora).put("cartaoMascarado", "XXXX-XXXX-XXXX-0004")));

        // Parking.erros::add is handed to the framework as its error callback, so errors are
        // collected there and not shown.
        MBFrameworkEstacionamento.getInstance(host).iniciarLinkcParaExibirExtratoComGaragem(Parking.garagemLinkc("77"), Parking.CLIENTE, Parking.erros::add);
        Activity extrato = driver.follow(host, 5_000);
        assertTrue("opened " + extrato, extrato instanceof ExtratoLinkcActivity);
        ListView lista = lista(extrato);
        // A count of 1 shows that the other client's payment was filtered out.
        assertEquals("only the client's own payment", 1, lista.getCount());

        tocar(lista, 0);
        Activity recibo = driver.follow(extrato, 5_000);
        assertTrue("opened " + recibo, recibo instanceof ReciboLinkcActivity);
        assertEquals("11112222", Parking.text(recibo, R.id.recibo_numero_ticket));
        // The pattern accepts a dot or a comma before the cents, so the check holds whichever
        // decimal separator the receipt formatting uses.
        assertTrue(Parking.text(recibo, R.id.recibo_valor_pago), Parking.text(recibo, R.id.recibo_valor_pago).matches("R\\$ 24[.,]00"));
        assertEquals("52998224725", Parking.text(recibo, R.id.recibo_cpf_cnpj));
        // The document row is shown for this payment, which carries a non-blank document.
        assertEquals(View.VISIBLE, recibo.findViewById(R.id.wrapper_recibo_cpf_cnpj).getVisibility());
    }

    @Test
    public void neposStatementListsTheReceiptsOfTheGarageAndOpensOne() throws Exception {
        long agora = System.currentTimeMillis();
        // The receipt to be listed was paid two days (2 * 86_400_000 ms) ago. The second one was
        // paid forty days ago and carries only a few fields.
        server.data.put("nepos_comprovantes", new org.json.JSONArray()
                .put(new JSONObject().put("idTransacao", "PED-100001").put("numeroTicket", "1234567890123").put("idEstacionamento", "1001")
                        .put("codigoCliente", Parking.CLIENTE).put("dataEntrada", "2026-12-10T10:00:00").put("dataPagamento", "2026-12-10T12:05:00")
                        .put("valorPago", 16.0).put("cartaoMascarado", "XXXX-XXXX-XXXX-4444").put("bandeiraCartao", "MASTERCARD")
                        .put("documento", "52998224725").put("nomeEstabelecimento", "Estacionamento Shopping").put("cnpjEstabelecimento", "11222333000181")
                        .put("codigoAutorizacao", "700001").put("nsu", "40000001").put("pago_em", agora - 2 * 86_400_000L))
                // older than the garage's 30 days of receipts
                .put(new JSONObject().put("idTransacao", "PED-100000").put("numeroTicket", "5550001112223").put("idEstacionamento", "1001")
                        .put("codigoCliente", Parking.CLIENTE).put("valorPago", 8.0).put("pago_em", agora - 40 * 86_400_000L)));

        MBFrameworkEstacionamento.getInstance(host).iniciarNeposParaAbrirExtrato(Parking.garagemNepos("1001"), Parking.CLIENTE, Parking.erros::add);
        Activity extrato = driver.follow(host, 5_000);
        assertTrue("opened " + extrato, extrato instanceof ExtratoNeposActivity);
        ListView lista = lista(extrato);
        // Only the two-day-old receipt is listed; the forty-day-old one falls outside the window.
        assertEquals(1, lista.getCount());

        tocar(lista, 0);
        // Opening this receipt uses the longer timeout, the same as the lookups elsewhere.
        Activity recibo = driver.follow(extrato, 10_000);
        assertTrue("opened " + recibo, recibo instanceof ReciboNeposActivity);
        assertEquals("1234567890123", Parking.text(recibo, R.id.recibo_numero_ticket));
        assertEquals("700001", Parking.text(recibo, R.id.recibo_cod_autorizacao));
        // The authorization code row is shown because the seeded receipt has codigoAutorizacao.
        assertEquals(View.VISIBLE, recibo.findViewById(R.id.wrapper_recibo_cod_autorizacao).getVisibility());
    }
}
