/*
 * Exercises the mall's parking screen, opened from the home screen's bottom bar, in three cases.
 * In the first, two tickets are paid, one by typed card and one by kept card, and the payments
 * then show in My account's statement. In the second, an account must grant consent before its
 * lookup. In the third, the mall is switched by App.pagamento to the other payment flow. Each step
 * follows the activity the previous one started through AppDriver and checks both the screen and
 * the server's JSON records. The EstacionamentoActivity returned by estacionamento() stays open
 * and serves the later lookups in the same test.
 */
package parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.PartnerAuthorizationActivity;
import app.ui.ReceiptActivity;
import app.ui.ReceiptActivity2;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExtratoEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.PagarTicketEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ParkingTicketPaymentActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.App;

/**
 * The mall's own parking screen (bottom bar "Estacionamento"): Nepos (as shipped) or Linkc as the
 * manifest says; Nepos asks for its consent first, and My account shows its statement.
 */
@RunWith(RobolectricTestRunner.class)
public class MallParkingTest {

    private MallServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        server = Parking.fresh();
        driver = new AppDriver();
    }

    /** Home, then the bottom bar's "Estacionamento". */
    private Activity estacionamento() throws Exception {
        // App.home opens the home screen, and App.barra taps the given bottom bar item and returns
        // what that started.
        Activity tela = App.barra(driver, App.home(driver), R.id.menu_estacionamento);
        assertTrue("opened " + tela, tela instanceof EstacionamentoActivity);
        return tela;
    }

    @Test
    public void neposTicketsArePaidByTypedThenSavedCardAndShowInTheStatement() throws Exception {
        Activity tela = estacionamento();
        // Nothing was started on open, so the default client is not sent to the consent screen.
        assertNull("the client's sharing with Nepos is in force", shadowOf(tela).getNextStartedActivity());
        Parking.type(tela, R.id.estacionamento_nepos_numero_ticket, "5550001112223");
        Parking.click(tela, R.id.estacionamento_nepos_consultar_ticket);
        Activity pagar = driver.follow(tela, 10_000);
        assertTrue("opened " + pagar, pagar instanceof ParkingTicketPaymentActivity);
        // 45 minutes: first hour R$ 10,00 less the ticket's R$ 2,00 discount
        assertTrue(Parking.text(pagar, R.id.pagamento_tarifa_ticket), Parking.text(pagar, R.id.pagamento_tarifa_ticket).matches("R\\$ ?8[.,]00"));

        Parking.type(pagar, R.id.pagamento_numero_cartao, "4111111111111111");
        assertEquals("VISA", ((Spinner) pagar.findViewById(R.id.pagamento_bandeira_cartao)).getSelectedItem());
        Parking.type(pagar, R.id.pagamento_codigo_cartao, "123");
        Parking.type(pagar, R.id.pagamento_documento_cartao, "52998224725");
        // a card that expired in December of an earlier year is refused before anything is sent
        Parking.type(pagar, R.id.pagamento_validade_cartao, "12/20");
        Parking.click(pagar, R.id.pagamento_botao_pagar);
        // The error text lives in the integrator module's resources, so its view id uses that
        // module's fully qualified R.
        assertEquals(pagar.getString(R.string.validade_invalida_menor_atual),
                Parking.text(pagar, br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_texto_erros));
        // Holds when the transactions array is absent or empty, so the refused expiry sent nothing
        // to the server.
        assertFalse(server.data.has("nepos_transacoes") && server.data.getJSONArray("nepos_transacoes").length() > 0);
        Parking.type(pagar, R.id.pagamento_validade_cartao, "12/30");
        // Ticking this box is what lets the second ticket skip the card fields.
        pagar.findViewById(R.id.pagamento_guardar_cartao_check).performClick();
        Parking.click(pagar, R.id.pagamento_botao_pagar);
        Activity recibo = driver.follow(pagar, 10_000);
        assertTrue("opened " + recibo, recibo instanceof ReceiptActivity2);
        assertEquals("R$ 8,00", Parking.text(recibo, R.id.recibo_nepos_valor_pago));
        assertEquals("5550001112223", Parking.text(recibo, R.id.recibo_nepos_cod_barras));

        JSONArray transacoes = server.data.getJSONArray("nepos_transacoes");
        assertEquals(1, transacoes.length());
        assertEquals("5550001112223", transacoes.getJSONObject(0).getString("codBarras"));
        // The server stores the amount as text with a comma separator.
        assertEquals("8,00", transacoes.getJSONObject(0).getString("valorPago"));
        assertEquals("XXXX-XXXX-XXXX-1111", transacoes.getJSONObject(0).getString("numeroCartao"));

        // the next ticket with the card kept on the device: only a confirmation is asked
        Parking.type(tela, R.id.estacionamento_nepos_numero_ticket, "1234567890123");
        Parking.click(tela, R.id.estacionamento_nepos_consultar_ticket);
        Activity pagar2 = driver.follow(tela, 10_000);
        assertTrue("opened " + pagar2, pagar2 instanceof ParkingTicketPaymentActivity);
        // With a kept card, the no-card layout is gone and the card number field is not on screen.
        assertEquals(android.view.View.GONE, pagar2.findViewById(R.id.pagamento_layout_sem_cartao).getVisibility());
        assertFalse("no blank card fields beside the saved card", pagar2.findViewById(R.id.pagamento_numero_cartao).isShown());
        Parking.click(pagar2, R.id.pagamento_botao_pagar);
        // Parking.confirm answers the confirmation shown for the kept card, waiting up to the
        // given timeout.
        Parking.confirm(5_000);
        Activity recibo2 = driver.follow(pagar2, 10_000);
        assertTrue("opened " + recibo2, recibo2 instanceof ReceiptActivity2);
        // The array read earlier is asserted to have grown by the second payment.
        assertEquals(2, transacoes.length());
        assertEquals("XXXX-XXXX-XXXX-1111", transacoes.getJSONObject(1).getString("numeroCartao"));

        // My account's parking statement: the app's own, of its Nepos payments
        Activity conta = App.conta(driver, App.home(driver)).tela;
        ((ViewGroup) conta.findViewById(R.id.informcoes_pagamento_estacionamento_container)).getChildAt(0).performClick();
        Activity extrato = driver.follow(conta, 5_000);
        assertTrue("opened " + extrato, extrato instanceof ExtratoEstacionamentoActivity);
        // Waits for the statement list to reach exactly two rows.
        assertTrue(AppDriver.waitFor(() -> extrato.findViewById(android.R.id.list) != null
                && ((android.widget.ListView) extrato.findViewById(android.R.id.list)).getCount() == 2, 10_000));
    }

    @Test
    public void anAccountWithoutTheNeposConsentIsAskedForItBeforeItsLookup() throws Exception {
        // a newly signed-up account: no Nepos identity, which only the consent creates
        App.entrar(server, "2");

        // refused: the parking screen closes
        Activity tela = estacionamento();
        // The consent screen opens by itself when the parking screen starts. After the choice,
        // devolver is called, and then the test checks how the parking screen reacted.
        App.Aberta consentimento = App.seguir(driver, tela);
        assertTrue("opened " + consentimento.tela, consentimento.tela instanceof PartnerAuthorizationActivity);
        Parking.click(consentimento.tela, R.id.intervencao_cancelar);
        consentimento.devolver();
        assertTrue(tela.isFinishing());

        // given: the lookup goes on with the Nepos identity it created
        Activity tela2 = estacionamento();
        App.Aberta consentimento2 = App.seguir(driver, tela2);
        // Ticks the terms box and then authorizes. The consent screen closes itself, and the test
        // waits up to the timeout for that.
        Parking.click(consentimento2.tela, R.id.intervencao_termo_check);
        Parking.click(consentimento2.tela, R.id.intervencao_autorizar);
        assertTrue(AppDriver.waitFor(consentimento2.tela::isFinishing, 10_000));
        consentimento2.devolver();
        // Granting the consent leaves the parking screen open.
        assertFalse(tela2.isFinishing());
        // Clears the recorded activity starts, so that only those started by the lookup below
        // remain.
        shadowOf(tela2).clearNextStartedActivities();
        Parking.type(tela2, R.id.estacionamento_nepos_numero_ticket, "5550001112223");
        Parking.click(tela2, R.id.estacionamento_nepos_consultar_ticket);
        Activity pagar = driver.follow(tela2, 10_000);
        assertTrue("opened " + pagar, pagar instanceof ParkingTicketPaymentActivity);
    }

    @Test
    public void linkcTicketIsPaidByCardWhenTheMallUsesLinkc() throws Exception {
        // the mall configured for Linkc (any PAGAMENTO_DISPONIVEL other than Nepos and WPS)
        App.pagamento(R.integer.pagamento_ntk);

        Activity tela = estacionamento();
        // This flow uses the estacionamento_numero_ticket field and not the one with the nepos
        // prefix.
        Parking.type(tela, R.id.estacionamento_numero_ticket, "87654321");
        Parking.click(tela, R.id.estacionamento_consultar_ticket);
        Activity pagar = driver.follow(tela, 10_000);
        assertTrue("opened " + pagar, pagar instanceof PagarTicketEstacionamentoActivity);
        assertEquals("87654321", Parking.text(pagar, R.id.pagamento_numero_ticket));

        Parking.type(pagar, R.id.pagamento_nome_cartao, "Maria Souza");
        Parking.type(pagar, R.id.pagamento_numero_cartao, "5555555555554444");
        // The brand spinner follows the typed card number.
        assertEquals("MASTERCARD", ((Spinner) pagar.findViewById(R.id.pagamento_bandeira_cartao)).getSelectedItem());
        Parking.type(pagar, R.id.pagamento_validade_cartao, "11/2031");
        Parking.type(pagar, R.id.pagamento_codigo_cartao, "456");
        Parking.type(pagar, R.id.pagamento_documento_cartao, "52998224725");
        pagar.findViewById(R.id.pagamento_guardar_cartao_check).performClick();
        Parking.click(pagar, R.id.pagamento_botao_pagar);
        Activity recibo = driver.follow(pagar, 10_000);
        // This flow ends on ReceiptActivity, not on the ReceiptActivity2 of the first test.
        assertTrue("opened " + recibo, recibo instanceof ReceiptActivity);

        // the paid stay looked up again: nothing to pay, so neither the card form nor "Pagar"
        Parking.type(tela, R.id.estacionamento_numero_ticket, "87654321");
        Parking.click(tela, R.id.estacionamento_consultar_ticket);
        Activity pago = driver.follow(tela, 10_000);
        assertFalse(pago.findViewById(R.id.pagamento_numero_cartao).isShown());
        // Neither the card form nor the pay button is shown for an already paid stay.
        assertFalse(pago.findViewById(R.id.pagamento_botao_pagar).isShown());

        // the next ticket with the card kept on the device: only its security code is asked
        Parking.type(tela, R.id.estacionamento_numero_ticket, "11112222");
        Parking.click(tela, R.id.estacionamento_consultar_ticket);
        Activity pagar2 = driver.follow(tela, 10_000);
        assertTrue("opened " + pagar2, pagar2 instanceof PagarTicketEstacionamentoActivity);
        assertFalse("no blank card fields beside the saved card", pagar2.findViewById(R.id.pagamento_numero_cartao).isShown());
        Parking.click(pagar2, R.id.pagamento_botao_pagar);
        // This flow's security code dialog is the app's own CodigoSegurancaDialogFragment, a
        // different class from the framework's CodigoSegurancaDialog, found under the same tag.
        // Its field is reached through the dialog's views.
        br.com.ralratro.mobitsplaza.CodigoSegurancaDialogFragment cvv = (br.com.ralratro.mobitsplaza.CodigoSegurancaDialogFragment)
                ((androidx.fragment.app.FragmentActivity) pagar2).getSupportFragmentManager().findFragmentByTag("CodigoSegurancaDialogFragment");
        assertNotNull("security code asked", cvv);
        ((android.widget.EditText) cvv.getDialog().findViewById(R.id.numero_codigo_seguranca)).setText("456");
        ((androidx.appcompat.app.AlertDialog) cvv.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Parking.idle();
        Activity recibo2 = driver.follow(pagar2, 10_000);
        assertTrue("opened " + recibo2, recibo2 instanceof ReceiptActivity);
        // Index 1 is the second stored payment; the lookup of the paid ticket added none.
        JSONObject segundo = server.data.getJSONArray("linkc_pagamentos").getJSONObject(1);
        assertEquals("11112222", segundo.getString("ticket"));
        // The masked number ends with the last four digits of the card kept from the first ticket.
        assertEquals("XXXX-XXXX-XXXX-4444", segundo.getString("cartaoMascarado"));

        JSONObject pagamento = server.data.getJSONArray("linkc_pagamentos").getJSONObject(0);
        assertEquals("87654321", pagamento.getString("ticket"));
        // The stored amount is text with a dot separator, unlike the comma text in
        // nepos_transacoes.
        assertEquals("12.00", pagamento.getString("valor"));
        assertEquals(Parking.CLIENTE, pagamento.getString("consumidor"));
        assertEquals("52998224725", pagamento.getString("documento"));
    }
}
