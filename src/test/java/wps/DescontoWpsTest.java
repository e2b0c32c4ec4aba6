/*
 * Drives the discount screens of the parking payment against the stub gateway. It covers a simple
 * discount picked from the list, a discount earned by scanning purchase receipts until a target is
 * met, and receipts the gateway rejects. The helpers share the static field lista, which
 * abrirDesconto sets and voltarAoPagamento reads, so within a test they must run in that order.
 * Scanning is faked: lerNota drains the activities started for a result, picks the barcode
 * reader's request and feeds it a scan result.
 */
package wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import barcode.ScanResult;
import br.com.ralratro.frameworkestacionamento.BarcodeActivity;
import br.com.ralratro.frameworkestacionamento.ListarPromocoesEstacionamentoWPSActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.frameworkestacionamento.VerPromocaoEstacionamentoFragment;
import br.com.ralratro.frameworkestacionamento.PromocaoEstacionamentoWPSActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** The WPS discounts of a ticket, a simple one and one earned with purchase receipts. */
@RunWith(RobolectricTestRunner.class)
public class DescontoWpsTest {

    /**
     * Receipt QR contents fed to the fake reader. The stub gateway accepts the first two and
     * reports the third as already used.
     */
    static final String NOTA_60 = "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261211222333000181650010000012341000012345|2|1|1|A1B2C3";
    static final String NOTA_45 = "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261299888777000166650010000045671000045678|2|1|1|D4E5F6";
    static final String NOTA_USADA = "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261255666777000144650010000011111000011111|2|1|1|F0F0F0";

    /** The discounts list the payment opened last. */
    static ListarPromocoesEstacionamentoWPSActivity lista;

    /** From the ticket's payment to one discount's screen (row n of the list the gateway gives). */
    static PromocaoEstacionamentoWPSActivity abrirDesconto(PagarTicketWPSActivity pagar, int linha) throws Exception {
        pagar.findViewById(R.id.pagar_wps_bt_descontos).performClick();
        // Each call replaces lista, so only the list opened last can be returned through.
        lista = (ListarPromocoesEstacionamentoWPSActivity) Wps.seguir(pagar);
        // The list fragment is polled because it may not be attached yet when the screen starts.
        assertTrue(AppDriver.waitFor(() -> lista.getSupportFragmentManager().findFragmentById(R.id.promocoes_estacionamento_lista_frag) != null, 10_000));
        // The row index picks the discount as the gateway lists it; the tests use 0 for the simple
        // discount and 1 for the receipts one.
        Wps.tocarLinha((ListFragment) lista.getSupportFragmentManager().findFragmentById(R.id.promocoes_estacionamento_lista_frag), linha);
        return (PromocaoEstacionamentoWPSActivity) Wps.seguir(lista);
    }

    /** The discount screen's result goes back through the list to the payment (as Android hands it). */
    static void voltarAoPagamento(PagarTicketWPSActivity pagar, PromocaoEstacionamentoWPSActivity promo) {
        // The discount screen finishes on its own once the discount is chosen, and its result is
        // handed back only after that.
        assertTrue(AppDriver.waitFor(promo::isFinishing, 10_000));
        // The result travels in two hops, discount screen to list and then list to payment, as
        // Android delivers them. The list is expected to finish when it receives the result.
        Wps.devolver(lista, promo);
        assertTrue(lista.isFinishing());
        Wps.devolver(pagar, lista);
    }

    /** The receipt reader "reads" this QR code (its result as BarcodeActivity gives it). */
    static void lerNota(Activity promo, String codigo) {
        // Idles first so the click's posted work has started the reader.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent leitor = null;
        // Drains every queued start-for-result and keeps the last BarcodeActivity request, since
        // other activities may have been queued as well.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult aberta; (aberta = shadowOf(promo).getNextStartedActivityForResult()) != null; ) {
            if (aberta.intent.getComponent() != null && BarcodeActivity.class.getName().equals(aberta.intent.getComponent().getClassName())) {
                leitor = aberta.intent;
            }
        }
        assertNotNull("the receipt reader opened", leitor);
        assertEquals(BarcodeActivity.class.getName(), leitor.getComponent().getClassName());
        // Result code 0 with a ScanResult under the extra "Barcode" stands in for what the reader
        // returns to the discount screen.
        shadowOf(promo).receiveResult(leitor, 0, new Intent().putExtra("Barcode", new ScanResult(codigo, 256)));
    }

    @Test
    public void aSimpleDiscountLowersTheAmountDue() throws Exception {
        MallServer server = parking.Parking.fresh();
        PagarTicketWPSActivity pagar = Wps.consultar(Wps.estacionamento(new AppDriver()), "100200300");

        PromocaoEstacionamentoWPSActivity promo = abrirDesconto(pagar, 0);
        VerPromocaoEstacionamentoFragment detalhe = (VerPromocaoEstacionamentoFragment) promo.getSupportFragmentManager().findFragmentById(R.id.estacionamento_wps_container);
        // Row 0 of the stub gateway's list is promotion 11.
        assertEquals(11, detalhe.promocao.getIdPromocao());
        promo.findViewById(R.id.promocao_estacionamento_bt_utilizar_desconto).performClick();
        voltarAoPagamento(pagar, promo);

        // A 400-cent discount on the 2000-cent ticket leaves 1600, shown as R$ 16,00.
        assertEquals(400, pagar.estadoTicket.valorDesconto);
        assertEquals(11, pagar.estadoTicket.promocao.getIdPromocao());
        assertEquals("R$ 16,00", pagar.valorAPagarView.valorView.getText().toString());
        // Prefix match, so the request counts whatever follows the path.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("GET /wps/2/promocoes")));
    }

    @Test
    public void purchaseReceiptsWorthTheTargetMakeTheParkingFree() throws Exception {
        Servers.fresh();
        Wps.Host host = Wps.host();
        Wps.abrirWps(host, new Wps.Ouvinte(), new ArrayList<>(), false);
        PagarTicketWPSActivity pagar = Wps.consultar(host, "100200300");
        PromocaoEstacionamentoWPSActivity promo = abrirDesconto(pagar, 1);

        promo.findViewById(R.id.promocao_estacionamento_bt_enviar_cupons).performClick();
        lerNota(promo, NOTA_60);
        AlertDialog opcoes = Wps.dialogo(10_000);
        assertEquals(promo.getString(R.string.mb_cupom_fiscal_lido_sucesso), Wps.texto(opcoes, androidx.appcompat.R.id.alertTitle));
        assertTrue(Wps.texto(opcoes, android.R.id.message), Wps.texto(opcoes, android.R.id.message).contains("Faltam R$ 40,00"));
        assertEquals("not activatable yet", View.GONE, opcoes.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        // The neutral button scans another receipt. The second reading must raise a new dialog
        // instead of updating the first.
        opcoes.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        lerNota(promo, NOTA_45);
        AlertDialog pronto = Wps.dialogo(10_000);
        assertTrue(pronto != opcoes);
        pronto.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        voltarAoPagamento(pagar, promo);

        // contador counts the accepted receipts, here both. A 2000 discount equals the full 2000
        // amount, so R$ 0,00 is due.
        assertEquals(2, pagar.estadoTicket.contador);
        assertEquals(2000, pagar.estadoTicket.valorDesconto);
        assertEquals("R$ 0,00", pagar.valorAPagarView.valorView.getText().toString());
    }

    @Test
    public void anUnknownOrAlreadyUsedReceiptIsRefusedAndNotCounted() throws Exception {
        Servers.fresh();
        Wps.Host host = Wps.host();
        Wps.abrirWps(host, new Wps.Ouvinte(), new ArrayList<>(), false);
        PagarTicketWPSActivity pagar = Wps.consultar(host, "100200301");
        PromocaoEstacionamentoWPSActivity promo = abrirDesconto(pagar, 1);
        VerPromocaoEstacionamentoFragment detalhe = (VerPromocaoEstacionamentoFragment) promo.getSupportFragmentManager().findFragmentById(R.id.estacionamento_wps_container);

        promo.findViewById(R.id.promocao_estacionamento_bt_enviar_cupons).performClick();
        // An inline receipt code that the stub gateway does not recognise.
        lerNota(promo, "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261200000000000000650010000000001000000000|2|1|1|000000");
        AlertDialog recusa = Wps.dialogo(10_000);
        assertEquals(promo.getString(R.string.mb_cupom_fiscal_invalido), Wps.texto(recusa, androidx.appcompat.R.id.alertTitle));
        assertTrue(Wps.texto(recusa, android.R.id.message).contains("não reconhecido"));
        assertEquals(View.GONE, recusa.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // ticket.itens holds the accepted receipts, and a refused one is not added.
        assertTrue("the refused receipt is dropped", detalhe.ticket.itens.isEmpty());

        recusa.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        lerNota(promo, NOTA_USADA);
        AlertDialog usada = Wps.dialogo(10_000);
        assertTrue(usada != recusa);
        // A receipt already used on another ticket is refused the same way. Nothing is added, the
        // discount stays not activatable and the screen stays open.
        assertTrue(Wps.texto(usada, android.R.id.message).contains("já foi utilizado em outro ticket"));
        assertTrue(detalhe.ticket.itens.isEmpty());
        assertFalse(detalhe.ticket.descontoAtivavel);
        assertFalse(promo.isFinishing());
    }
}
