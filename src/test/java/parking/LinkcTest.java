/*
 * Runs the framework's PagarTicketLinkcActivity flow for two tickets in one test. The first is
 * paid with a typed card marked to be kept, and the second with that kept card, where only the
 * security code dialog is filled. openLinkc starts the framework from an EstacionamentoActivity
 * host, and lookUp types a ticket and follows to its payment screen. Between the payments the test
 * checks the server's linkc_pagamentos record and the encrypted card kept in shared preferences.
 * At the end metricas counts the metric records the server got for the garage's token.
 */
package parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.parking.ui.MBValidadeCartaoDialogFragment;
import app.parking.ui.PaymentScreen;
import br.com.ralratro.frameworkestacionamento.CodigoSegurancaDialog;
import br.com.ralratro.frameworkestacionamento.EstacionamentoLinkcActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketLinkcActivity;
import br.com.ralratro.frameworkestacionamento.ReciboLinkcActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;

/** Linkc through the parking framework: ticket lookup, payment by typed and by saved card, receipt. */
@RunWith(RobolectricTestRunner.class)
public class LinkcTest {

    private MallServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        server = Parking.fresh();
        driver = new AppDriver();
    }

    /**
     * Each call starts a new host activity. The framework screen it returns is reused for both
     * lookups in the test.
     */
    private Activity openLinkc() throws Exception {
        Activity host = driver.start(new Intent(RuntimeEnvironment.getApplication(), EstacionamentoActivity.class));
        MBFrameworkEstacionamento.getInstance(host).iniciarLinkcComGaragem(Parking.garagemLinkc("77"), Parking.CLIENTE, Parking.erros::add);
        Activity linkc = driver.follow(host, 5_000);
        assertTrue("opened " + linkc, linkc instanceof EstacionamentoLinkcActivity);
        return linkc;
    }

    /**
     * Types the ticket into the framework screen and presses lookup. The payment screen it started
     * is returned, so the same screen can serve the second ticket after the first receipt.
     */
    private Activity lookUp(Activity linkc, String ticket) throws Exception {
        Parking.type(linkc, R.id.estacionamento_numero_ticket, ticket);
        Parking.click(linkc, R.id.estacionamento_consultar_ticket);
        return driver.follow(linkc, 10_000);
    }

    @Test
    public void ticketIsPaidWithATypedCardThenWithTheSavedCard() throws Exception {
        Activity linkc = openLinkc();

        // typed card, kept for next time
        Activity pagar = lookUp(linkc, "12345678");
        assertTrue("opened " + pagar, pagar instanceof PagarTicketLinkcActivity);
        assertEquals("12345678", Parking.text(pagar, R.id.pagamento_numero_ticket));
        // Currency formatting may put a non-breaking space after the symbol; it is turned into a
        // plain space before comparing.
        assertEquals("R$ 16,00", Parking.text(pagar, R.id.pagamento_tarifa_ticket).replace('\u00a0', ' '));
        // a Hipercard number of 16 digits is told from a Diners one
        Parking.type(pagar, R.id.pagamento_numero_cartao, "3841001111222233");
        assertEquals("Hipercard", Parking.text(pagar, R.id.pagamento_bandeira_cartao));
        // The number is typed again with the one the payment uses; the previous number only
        // checked the brand label.
        Parking.type(pagar, R.id.pagamento_numero_cartao, "4111111111111111");
        // The expiry is chosen in a dialog, not typed; see escolherValidade.
        escolherValidade((FragmentActivity) pagar, "12", "30");
        Parking.type(pagar, R.id.pagamento_codigo_cartao, "123");
        Parking.type(pagar, R.id.pagamento_nome_cartao, "MARIA SOUZA");
        Parking.type(pagar, R.id.pagamento_documento_cartao, "52998224725");
        // Ticking this box is what keeps the card for the second ticket.
        pagar.findViewById(R.id.pagamento_guardar_cartao_check).performClick();
        // the host's payment screen, told of each step
        List<String> avisos = new ArrayList<>();
        // The listener records each callback name into avisos. It is set only for the first
        // payment and cleared once the receipt opens.
        MBFrameworkEstacionamento.getInstance(pagar).setLinkcListener(new PaymentScreen() {
            public void showForm() { avisos.add("showForm"); }
            public void hideProgress() { avisos.add("hideProgress"); }
            public void showError() { avisos.add("showError"); }
            public void showSavedCard() { avisos.add("showSavedCard"); }
            // Returns null for the card number; the assertion relies only on the recorded
            // callbacks.
            public String getCardNumber() { return null; }
            public void showNoCard() { avisos.add("showNoCard"); }
            public void erroAoConsultarTicket() { avisos.add("erroAoConsultarTicket"); }
        });
        Parking.click(pagar, R.id.pagamento_botao_pagar);
        Activity recibo = driver.follow(pagar, 10_000);
        MBFrameworkEstacionamento.getInstance(pagar).setLinkcListener(null);
        assertTrue("opened " + recibo, recibo instanceof ReciboLinkcActivity);
        // Passes only if a saved-card callback came and no error callback did; the full list is
        // the failure message.
        assertTrue(avisos.toString(), avisos.contains("showSavedCard") && !avisos.contains("showError"));
        AppDriver.picture(recibo, "target/screens/parking-linkc-recibo.png");

        JSONArray pagamentos = server.data.getJSONArray("linkc_pagamentos");
        assertEquals(1, pagamentos.length());
        JSONObject pagamento = pagamentos.getJSONObject(0);
        assertEquals("12345678", pagamento.getString("ticket"));
        assertEquals("16.00", pagamento.getString("valor"));
        assertEquals(Parking.CLIENTE, pagamento.getString("consumidor"));
        // The kept card is read from the per-client preferences file named CARTAOLINKC plus the
        // client code. Its stored value must be a key of the server's linkc_cartoes.
        String salvo = pagar.getSharedPreferences("CARTAOLINKC" + Parking.CLIENTE, Context.MODE_PRIVATE).getString("CARTAOCRIPTOGRAFADO", "");
        assertTrue("card kept on the device", server.data.getJSONObject("linkc_cartoes").has(salvo));

        // the saved card: only its security code is asked
        Activity pagar2 = lookUp(linkc, "87654321");
        assertTrue("opened " + pagar2, pagar2 instanceof PagarTicketLinkcActivity);
        // With a card kept, the saved-card layout is shown on the second payment screen.
        assertEquals(View.VISIBLE, pagar2.findViewById(R.id.pagamento_layout_cartao_salvo).getVisibility());
        Parking.click(pagar2, R.id.pagamento_botao_pagar);
        // Pressing pay opens the security code dialog under the tag CodigoSegurancaDialogFragment.
        // Its campoCodigo field is set directly, and the positive button confirms it.
        CodigoSegurancaDialog cvv = (CodigoSegurancaDialog) ((FragmentActivity) pagar2).getSupportFragmentManager().findFragmentByTag("CodigoSegurancaDialogFragment");
        assertNotNull("security code asked", cvv);
        cvv.campoCodigo.setText("321");
        ((AlertDialog) cvv.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the payment started by the dialog goes ahead before
        // following.
        Parking.idle();
        Activity recibo2 = driver.follow(pagar2, 10_000);
        assertTrue("opened " + recibo2, recibo2 instanceof ReciboLinkcActivity);
        // The array read after the first payment is asserted to have grown to two entries.
        assertEquals(2, pagamentos.length());
        assertEquals("87654321", pagamentos.getJSONObject(1).getString("ticket"));
        // The second payment carries the kept card's masked number, which ends with the last four
        // digits of the card typed first.
        assertEquals("XXXX-XXXX-XXXX-1111", pagamentos.getJSONObject(1).getString("cartaoMascarado"));

        // Parkmonit got the garage's metrics of the lookups and payments
        assertTrue(AppDriver.waitFor(() -> metricas("pagamento_ticket") == 2, 5_000));
        // At least two lookups were counted; extra ones are accepted.
        assertTrue(metricas("consulta_ticket") >= 2);
    }

    /**
     * Counts, while holding the lock on the server object, the parkmonit_metricas entries whose
     * tipo matches and whose token is trk-linkc-77. A missing array gives 0.
     */
    private int metricas(String tipo) {
        synchronized (server) {
            JSONArray metricas = server.data.optJSONArray("parkmonit_metricas");
            int n = 0;
            for (int i = 0; metricas != null && i < metricas.length(); i++) {
                JSONObject m = metricas.optJSONObject(i);
                if (tipo.equals(m.optString("tipo")) && "trk-linkc-77".equals(m.optString("token"))) n++;
            }
            return n;
        }
    }

    /** Picks the card's expiry in its dialog, as the client does. */
    static void escolherValidade(FragmentActivity pagar, String mes, String ano) {
        // Clicking the expiry field opens MBValidadeCartaoDialogFragment under the tag
        // ValidadeCartaoDialogFragment.
        Parking.click(pagar, R.id.pagamento_validade_cartao);
        MBValidadeCartaoDialogFragment dialog = (MBValidadeCartaoDialogFragment) pagar.getSupportFragmentManager().findFragmentByTag("ValidadeCartaoDialogFragment");
        assertNotNull("expiry dialog", dialog);
        dialog.monthField.setText(mes, false);
        dialog.yearField.setText(ano, false);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper work so the chosen expiry is applied before the next field
        // is typed.
        Parking.idle();
    }
}
