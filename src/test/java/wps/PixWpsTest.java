/*
 * Follows a Pix payment through its states: pending while the screen polls, paid, cancelled,
 * resumed by the host, offered again for a ticket that already has one, and refused. The server's
 * own endpoints move the transaction to paid or cancelled, and consultarStatus lets one poll run
 * and land before each assertion. pixPendente creates a Pix on the server beforehand, so the
 * resume and already-pending cases start from a transaction the app did not make in the test.
 * Results between screens are handed over by Wps.devolver, since Robolectric does not pass them on
 * by itself.
 */
package wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import app.parking.ui.PagarTicketPixFragment;
import br.com.ralratro.frameworkestacionamento.PagarTicketPixWPSActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.frameworkestacionamento.ReciboWPSActivity;
import br.com.ralratro.frameworkestacionamento.modelo.PaymentRequest;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** Pix payment — pending until the payer's bank pays it, cancelled, and resumed later. */
@RunWith(RobolectricTestRunner.class)
public class PixWpsTest {

    /**
     * Index 1 of the payment buttons is Pix when the host allowed card then Pix; the tap opens
     * PagarTicketPixWPSActivity, which Wps.seguir waits for and returns.
     */
    static PagarTicketPixWPSActivity pagarComPix(PagarTicketWPSActivity pagar) throws Exception {
        LinearLayout meios = pagar.findViewById(R.id.pagar_wps_meios_pagamento);
        meios.getChildAt(1).performClick();
        return (PagarTicketPixWPSActivity) Wps.seguir(pagar);
    }

    /** One poll of the Pix screen (it asks every 5 s), answered. */
    static void consultarStatus(PagarTicketPixFragment pix) {
        // Moving the main looper's clock by 5 s is what fires the screen's next poll.
        Wps.passar(Duration.ofSeconds(5));
        // The status request runs in an AsyncTask off the main thread, so the test waits up to 10
        // s for it to finish, then idles the looper to deliver its result to the UI.
        assertTrue(AppDriver.waitFor(() -> pix.statusTask != null && pix.statusTask.getStatus() == android.os.AsyncTask.Status.FINISHED, 10_000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Pix the app created, as the app would copy-and-paste it (app's own call to the stand-in). */
    static JSONObject pixPendente(String ticket, int valor) throws Exception {
        // Posts the same body the app sends to create a Pix, with the api key as the lower-cased
        // hash of the gateway password; valor is in cents, 2000 showing as R$ 20,00. The reply
        // carries idTransacao and codigoPix, which the tests read back.
        return Wps.chamar("POST", "/wps/2/pagamentos", new JSONObject().put("apiKey", Wps.apiKey()).put("idGaragem", Wps.GARAGEM)
                .put("codigoCliente", Wps.CLIENTE).put("numeroTicket", ticket).put("placa", Wps.PLACA)
                .put("valor", valor).put("tipo", "PIX").toString());
    }

    @Test
    public void aPixIsPendingUntilTheBankPaysItThenTheReceiptShows() throws Exception {
        MallServer server = parking.Parking.fresh();
        PagarTicketWPSActivity pagar = Wps.consultar(Wps.estacionamento(new AppDriver()), "100200300");

        PagarTicketPixWPSActivity tela = pagarComPix(pagar);
        PagarTicketPixFragment pix = (PagarTicketPixFragment) tela.getSupportFragmentManager().findFragmentById(R.id.estacionamento_wps_container);
        // Only the prefix of the payment code is checked, since the rest of it comes from the
        // server.
        assertTrue(pix.codigoPix.getText().toString().startsWith("000201"));
        assertEquals("R$ 20,00", pix.valorAPagarView.valorView.getText().toString());
        // Tapping copy must put the exact code on the clipboard, checked against the field's text
        // on the next line.
        pix.requireView().findViewById(R.id.pagamento_botao_copiar_codigo_pix).performClick();
        android.content.ClipboardManager area = (android.content.ClipboardManager) tela.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(pix.codigoPix.getText().toString(), area.getPrimaryClip().getItemAt(0).getText().toString());
        // A poll while the Pix is still pending must leave the screen open.
        consultarStatus(pix);
        assertFalse("still pending", tela.isFinishing());

        // The server marks the transaction paid, as the payer's bank would; the next poll sees it.
        Wps.chamar("POST", "/wps/2/pix/" + pix.transacaoPix.idTransacao + "/pagar", null);
        consultarStatus(pix);
        // On payment the Pix screen finishes with RESULT_OK and starts the receipt.
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        ReciboWPSActivity recibo = (ReciboWPSActivity) Wps.seguir(tela);
        assertEquals("100200300", recibo.numeroTicket.getText().toString());
        assertTrue(((android.widget.TextView) recibo.findViewById(R.id.saida_liberada)).getText().toString().startsWith("Saída liberada até"));
        // Handing RESULT_OK back to the payment screen is what closes it; without this call pagar
        // would stay open.
        Wps.devolver(pagar, tela);
        assertTrue("the payment screen closes once paid", pagar.isFinishing());
        assertEquals(1, server.data.getJSONArray("wps_recibos").length());
    }

    @Test
    public void aCancelledPixTellsTheHostAndLeavesWithoutReceipt() throws Exception {
        // A bare host is used so the cancellation can be seen reaching the listener.
        Servers.fresh();
        Wps.Host host = Wps.host();
        Wps.Ouvinte ouvinte = new Wps.Ouvinte();
        Wps.abrirWps(host, ouvinte, new ArrayList<>(), false);
        PagarTicketWPSActivity pagar = Wps.consultar(host, "100200300");
        PagarTicketPixWPSActivity tela = pagarComPix(pagar);
        PagarTicketPixFragment pix = (PagarTicketPixFragment) tela.getSupportFragmentManager().findFragmentById(R.id.estacionamento_wps_container);

        // Cancelling on the server makes the next poll fail, which the screen reports with the
        // connection-error text rather than a message from the gateway.
        Wps.chamar("POST", "/wps/2/pix/" + pix.transacaoPix.idTransacao + "/cancelar", null);
        consultarStatus(pix);
        AlertDialog aviso = Wps.dialogo(5_000);
        // The dialog shows the app's own string resource, so the check compares it through
        // getString and not a literal.
        assertEquals(tela.getString(R.string.mb_erro_conexao_pix), Wps.texto(aviso, android.R.id.message));
        assertEquals(1, ouvinte.erros.size());
        assertTrue(ouvinte.erros.get(0).startsWith("MBTipoPagamentoPix 100200300"));

        // Only confirming the dialog finishes the Pix screen; before this tap it stays open.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());
        // RESULT_NONE with no activity started: the payment screen gets no payment result back.
        assertEquals(PagarTicketPixFragment.RESULT_NONE, shadowOf(tela).getResultCode());
        assertEquals(null, shadowOf(tela).getNextStartedActivity());
        // Given no RESULT_OK, the payment screen stays open and the ticket can still be paid.
        Wps.devolver(pagar, tela);
        assertFalse("the ticket can still be paid", pagar.isFinishing());
    }

    @Test
    public void theHostReopensAPendingPixAndItCompletes() throws Exception {
        Servers.fresh();
        // 2000 cents for ticket 100200300 matches the R$ 20,00 this ticket shows in the first
        // test.
        JSONObject guardado = pixPendente("100200300", 2000);
        Wps.Host host = Wps.host();
        Wps.Ouvinte ouvinte = new Wps.Ouvinte();
        ArrayList<String> falhas = new ArrayList<>();

        // Opens the kept Pix straight into the host's container, with no lookup; the fragment is
        // read from CONTAINER next.
        Wps.exibirTransacao(host, ouvinte, falhas, guardado, 2000);
        PagarTicketPixFragment pix = (PagarTicketPixFragment) Wps.fragmento(host);
        assertNotNull(pix);
        assertEquals(guardado.getString("codigoPix"), pix.codigoPix.getText().toString());
        assertEquals("R$ 20,00", pix.valorAPagarView.valorView.getText().toString());

        // The transaction is paid by the id the host kept, the same one the fragment polls.
        Wps.chamar("POST", "/wps/2/pix/" + guardado.getString("idTransacao") + "/pagar", null);
        consultarStatus(pix);
        ReciboWPSActivity recibo = (ReciboWPSActivity) Wps.seguir(host);
        assertEquals("100200300", recibo.numeroTicket.getText().toString());
        assertEquals(View.VISIBLE, recibo.findViewById(R.id.sucesso_pagamento).getVisibility());
        // The success callback carries the transaction id, so the host can tell which kept Pix was
        // settled.
        assertTrue(ouvinte.sucessos.get(0).contains(guardado.getString("idTransacao")));
        assertTrue(falhas.isEmpty());
    }

    @Test
    public void anotherPixForATicketWithOnePendingOffersToGoOnWithIt() throws Exception {
        Servers.fresh();
        // A pending Pix already exists on the server for this ticket before the app looks it up.
        JSONObject pendente = pixPendente("100200300", 2000);
        Wps.Host host = Wps.host();
        Wps.Ouvinte ouvinte = new Wps.Ouvinte();
        Wps.abrirWps(host, ouvinte, new ArrayList<>(), false);
        PagarTicketWPSActivity pagar = Wps.consultar(host, "100200300");

        ((LinearLayout) pagar.findViewById(R.id.pagar_wps_meios_pagamento)).getChildAt(1).performClick();
        // The warning about the pending Pix comes only after the app checks the server, so the
        // test waits for the dialog rather than expecting it at once.
        assertTrue(AppDriver.waitFor(() -> pagar.alertDialog != null && pagar.alertDialog.isShowing(), 10_000));
        assertEquals(pagar.getString(R.string.mb_aviso_pagamento_pix_pendente), Wps.texto(pagar.alertDialog, android.R.id.message));
        // Confirming goes on with the pending transaction instead of creating a new one.
        pagar.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PagarTicketPixWPSActivity tela = (PagarTicketPixWPSActivity) Wps.seguir(pagar);
        // The Pix screen receives the existing transaction in the transacao_pix extra, and its id
        // must match the one created up front.
        PaymentRequest transacao = tela.getIntent().getParcelableExtra("transacao_pix");
        assertEquals(pendente.getString("idTransacao"), transacao.idTransacao);
        PagarTicketPixFragment pix = (PagarTicketPixFragment) tela.getSupportFragmentManager().findFragmentById(R.id.estacionamento_wps_container);
        assertEquals(pendente.getString("codigoPix"), pix.codigoPix.getText().toString());
    }

    @Test
    public void aPixTheGatewayRefusesShowsItsMessage() throws Exception {
        Servers.fresh();
        Wps.Host host = Wps.host();
        Wps.Ouvinte ouvinte = new Wps.Ouvinte();
        Wps.abrirWps(host, ouvinte, new ArrayList<>(), false);
        // 8 minutes: within the tolerance, nothing to pay
        PagarTicketWPSActivity pagar = Wps.consultar(host, "100200302");
        // Ticket 100200302 is looked up at zero, so the next tap asks the gateway for a Pix of
        // nothing.
        assertEquals("R$ 0,00", pagar.valorAPagarView.valorView.getText().toString());

        ((LinearLayout) pagar.findViewById(R.id.pagar_wps_meios_pagamento)).getChildAt(1).performClick();
        // The refusal comes as a dialog with the gateway's text, waited for up to 10 s.
        AlertDialog erro = Wps.dialogo(10_000);

        assertEquals("Não há valor a pagar neste ticket.", Wps.texto(erro, android.R.id.message));
        // The refusal also reaches the listener exactly once, and no Pix screen is started.
        assertEquals(1, ouvinte.erros.size());
        assertEquals(null, shadowOf(pagar).getNextStartedActivity());
    }
}
