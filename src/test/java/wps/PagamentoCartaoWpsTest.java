/*
 * Pays a looked-up ticket by card and checks what follows: the receipt screen, the receipt the
 * server stores and the host listener's callbacks. Both tests drive an open PagarTicketWPSActivity
 * through pagarComCartao, which fills and submits the card form. The first test goes through the
 * mall app's own parking screen and ends with the ticket looked up again at zero. The second uses
 * a bare host activity that calls Integrador, so a refused card can be seen reaching the listener
 * before a second card pays the same ticket.
 */
package wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.frameworkestacionamento.ReciboWPSActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** Card: the ticket is paid by card through the WPS gateway and its receipt is shown. */
@RunWith(RobolectricTestRunner.class)
public class PagamentoCartaoWpsTest {

    /** Taps the payment method button (0 card, 1 Pix, as the host allowed them) and fills the card form. */
    static void pagarComCartao(PagarTicketWPSActivity pagar, String numero) {
        // The buttons in this layout follow the order of the payment methods the host allowed,
        // card before Pix here, so the label is checked before index 0 is tapped.
        LinearLayout meios = pagar.findViewById(R.id.pagar_wps_meios_pagamento);
        assertEquals("Cartão de crédito", ((TextView) meios.getChildAt(0)).getText().toString());
        meios.getChildAt(0).performClick();
        // The form opens after the tap; Wps.dialogo polls for up to 10 s and returns null if no
        // AlertDialog is showing by then.
        AlertDialog form = Wps.dialogo(10_000);
        assertNotNull("the card form shows", form);
        ((EditText) form.findViewById(R.id.cartao_wps_numero)).setText(numero);
        ((EditText) form.findViewById(R.id.cartao_wps_portador)).setText("MARIA SOUZA");
        ((EditText) form.findViewById(R.id.cartao_wps_validade)).setText("12/30");
        ((EditText) form.findViewById(R.id.cartao_wps_codigo)).setText("123");
        ((EditText) form.findViewById(R.id.cartao_wps_documento)).setText("52998224725");
        // The positive button submits the form, and idling the main looper runs what the
        // submission posted back, so callers see the gateway's answer or the next screen.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCardPaymentShowsTheReceiptAndSettlesTheTicket() throws Exception {
        // Parking.fresh signs in account 1, whose uuid is Wps.CLIENTE, so the receipt the server
        // stores can be matched to it below.
        MallServer server = parking.Parking.fresh();
        AppDriver driver = new AppDriver();
        PagarTicketWPSActivity pagar = Wps.consultar(Wps.estacionamento(driver), "100200301");

        pagarComCartao(pagar, "4111111111111111");
        // Wps.seguir waits up to 10 s for the activity pagar started and returns null if none
        // came.
        ReciboWPSActivity recibo = (ReciboWPSActivity) Wps.seguir(pagar);

        assertNotNull(recibo);
        assertTrue(pagar.isFinishing());
        assertEquals(View.VISIBLE, recibo.findViewById(R.id.sucesso_pagamento).getVisibility());
        // the exit time the gateway gave the payment, as the Pix receipt shows it
        TextView saida = recibo.findViewById(R.id.saida_liberada);
        assertEquals(View.VISIBLE, saida.getVisibility());
        assertTrue(saida.getText().toString(), saida.getText().toString().startsWith("Saída liberada até"));
        assertEquals("100200301", recibo.numeroTicket.getText().toString());
        // The pattern accepts either decimal separator, so the amount check holds whatever locale
        // formats it.
        assertTrue(recibo.valorPago.getText().toString().matches("R\\$ 12[.,]00"));
        assertEquals("52998224725", recibo.cpfCnpj.getText().toString());
        assertEquals(View.VISIBLE, recibo.wrapperNsu.getVisibility());
        // The server appends each paid receipt to wps_recibos; one payment was made, so it is
        // element 0.
        JSONObject guardado = server.data.getJSONArray("wps_recibos").getJSONObject(0);
        assertEquals(Wps.CLIENTE, guardado.getString("codigoCliente"));

        // "Ver nota fiscal" opens the NFS-e the receipt links to, inside the app
        recibo.btnQrCode.performClick();
        // The started intent must name ExibirSiteActivity and carry the url the server stored with
        // the receipt.
        Intent site = shadowOf(recibo).getNextStartedActivity();
        assertEquals(ExibirSiteActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(guardado.getString("url"), site.getStringExtra("url"));

        // paid: a new lookup has nothing left to pay
        assertEquals(0, Wps.consultar(Wps.estacionamento(driver), "100200301").estadoTicket.valorTotal);
    }

    @Test
    public void aRefusedCardShowsTheGatewaysMessageAndAnotherCardPaysIt() throws Exception {
        // Servers.fresh replaces Parking.fresh because this payment is driven from a bare host
        // activity calling Integrador directly, with an Ouvinte whose lists can be read.
        MallServer server = Servers.fresh();
        Wps.Host host = Wps.host();
        Wps.Ouvinte ouvinte = new Wps.Ouvinte();
        Wps.abrirWps(host, ouvinte, new ArrayList<>(), false);
        PagarTicketWPSActivity pagar = Wps.consultar(host, "100200301");

        pagarComCartao(pagar, "4000000000000002");
        // A refused card reaches the host only through erroAoRealizarPagamento, so the test waits
        // for that list to fill before looking for the dialog.
        assertTrue(AppDriver.waitFor(() -> !ouvinte.erros.isEmpty(), 10_000));
        AlertDialog erro = Wps.dialogo(1_000);

        assertEquals("Pagamento não autorizado pela operadora do cartão.", Wps.texto(erro, android.R.id.message));
        // Ouvinte records each error as payment type, ticket number and message, joined by spaces.
        assertTrue(ouvinte.erros.get(0).startsWith("MBTipoPagamentoCartao 100200301"));
        assertFalse(pagar.isFinishing());
        // No screen started and no receipt stored: the refusal leaves the ticket payable on the
        // same screen.
        assertEquals(null, shadowOf(pagar).getNextStartedActivity());
        assertEquals(0, server.data.getJSONArray("wps_recibos").length());

        // another card: the host is told the exit time, the card's brand and its masked number
        erro.dismiss();
        // The retry reuses the open payment screen; pagarComCartao taps the card button again and
        // refills every field.
        pagarComCartao(pagar, "5555555555554444");
        assertTrue(Wps.seguir(pagar) instanceof ReciboWPSActivity);
        String cartao = ouvinte.cartoes.get(0);
        // Each cartoes entry is exit time, brand and masked number joined by spaces, so a leading
        // "null " would mean no exit time reached the listener.
        assertTrue(cartao, !cartao.startsWith("null ") && cartao.endsWith(" MASTERCARD XXXX-XXXX-XXXX-4444"));
    }
}
