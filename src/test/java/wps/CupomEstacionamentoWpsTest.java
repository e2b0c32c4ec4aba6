/*
 * Follows a parking coupon end to end. The stub server is seeded with the coupon, its issue to
 * account 1 and the gateway's record of it. My coupons activates it, the parking payment shows the
 * discount, the card payment spends it, and the result travels back to the coupon screen. A second
 * test hands an already-spent coupon straight to the parking flow and checks that the gateway
 * refuses it at payment and stores no receipt.
 */
package wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import br.com.ralratro.frameworkestacionamento.ListarCuponsEstacionamentoWPSActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.frameworkestacionamento.ReciboWPSActivity;
import br.com.ralratro.frameworkestacionamento.VerCupomActivity;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.App;
import testing.Servers;

/** A parking coupon activated from My coupons opens the WPS parking with its discount, and is spent with the payment. */
@RunWith(RobolectricTestRunner.class)
public class CupomEstacionamentoWpsTest {

    @Test
    public void anActivatedParkingCouponGivesItsDiscountAndIsSpentOnPayment() throws Exception {
        MallServer server = parking.Parking.fresh();
        // the mall's parking coupon (WPS discount 17), issued to account 1; the gateway knows it by the issued coupon's id
        server.list("cupons").put(new JSONObject().put("id", 9).put("chave", "estac50").put("nome", "50% no estacionamento")
                .put("titulo", "50% no estacionamento").put("tipo", "normal").put("funcionamento", "normal").put("pontos", "")
                .put("estoque", 10).put("ativacao", new JSONObject().put("id_desconto_wps", 17)));
        // The gateway record keys the coupon by "1", the issued coupon's id, not by the catalogue
        // id 9. The discount id 17 links all three records.
        server.list("cupons_emitidos").put(new JSONObject().put("id", 1).put("conta", "1").put("cupom_id", 9).put("codigo", "C0001ESTAC50")
                .put("status", "emitido").put("emitido_em", "2026-12-01T10:00:00").put("expira_em", "2030-12-31T23:59:59"));
        server.list("wps_cupons").put(new JSONObject().put("idCupom", "1").put("idDescontoWps", 17).put("titulo", "50% no estacionamento").put("usado", false));
        // Marks this gateway as the build's parking partner in the manifest meta-data, before any
        // screen starts and reads it.
        App.pagamento(R.integer.pagamento_wps);
        AppDriver driver = new AppDriver();

        // My coupons, the coupon, "Ativar": the mall's WPS parking with the coupon
        ListarMeusCuponsActivity meus = (ListarMeusCuponsActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), ListarMeusCuponsActivity.class));
        // Waits for the adapter because My coupons fills its list only after the issued coupons
        // are loaded.
        assertTrue(AppDriver.waitFor(() -> meus.adapter != null, 10_000));
        meus.lista.performItemClick(null, 1, 1);
        App.Aberta cupom = App.seguir(driver, meus);
        cupom.tela.findViewById(R.id.cupom_emitido_bt_ativar).performClick();
        App.Aberta ativacao = App.seguir(driver, cupom.tela);
        assertTrue("opened " + ativacao.tela, ativacao.tela instanceof FrameworkEstacionamentoFragmentActivity);
        PagarTicketWPSActivity pagar = Wps.consultar((FragmentActivity) ativacao.tela, "100200300");
        // valorDesconto is in cents. 1000 is half of the 2000 the same ticket costs without a
        // coupon, which leaves R$ 10,00 due.
        assertEquals(1000, pagar.estadoTicket.valorDesconto);
        assertEquals("R$ 10,00", pagar.valorAPagarView.valorView.getText().toString());

        // the payment's parking coupons: the app gives the one activated
        View botao = pagar.findViewById(R.id.pagar_wps_bt_cupons);
        // Visibility is asserted on its own, because performClick fires the listener even on a
        // hidden view.
        assertEquals(View.VISIBLE, botao.getVisibility());
        botao.performClick();
        ListarCuponsEstacionamentoWPSActivity lista = (ListarCuponsEstacionamentoWPSActivity) Wps.seguir(pagar);
        Wps.tocarLinha((ListFragment) lista.getSupportFragmentManager().findFragmentById(R.id.promocoes_estacionamento_lista_frag), 0);
        VerCupomActivity ver = (VerCupomActivity) Wps.seguir(lista);
        assertEquals("50% no estacionamento", ((android.widget.TextView) ver.findViewById(R.id.titulo)).getText().toString());

        // Reuses the card-payment helper of the card payment test. A successful payment then
        // starts the receipt screen.
        PagamentoCartaoWpsTest.pagarComCartao(pagar, "4111111111111111");
        ReciboWPSActivity recibo = (ReciboWPSActivity) Wps.seguir(pagar);
        // Accepts either a point or a comma as the decimal mark in the receipt amount.
        assertTrue(recibo.valorPago.getText().toString().matches("R\\$ 10[.,]00"));
        // The seeded record was appended to the list, so it sits at index 3, after the three
        // entries already there.
        assertTrue("the gateway spent the coupon", server.list("wps_cupons").getJSONObject(3).getBoolean("usado"));

        // back on the coupon: it was used, and My coupons reloads
        ativacao.devolver();
        // After devolver hands the parking result back, the coupon screen finishes. Result code 2
        // is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so it is a code of the app's own.
        assertTrue(cupom.tela.isFinishing());
        assertEquals(2, shadowOf(cupom.tela).getResultCode());
    }

    @Test
    public void aCouponAlreadySpentIsRefusedByTheGatewayOnPayment() throws Exception {
        // A bare fresh server: the spent coupon exists only on the app side, built by hand below.
        MallServer server = Servers.fresh();
        Wps.Host host = Wps.host();
        Wps.Ouvinte ouvinte = new Wps.Ouvinte();
        MBCupomEstacionamentoWPS gasto = new MBCupomEstacionamentoWPS();
        gasto.setIdCupom("EST50-0099");
        gasto.setIdDescontoWps(17);
        gasto.setTitulo("50% no estacionamento");
        java.util.List<String> falhas = new ArrayList<>();
        // Passes the coupon to abrirWps as the activation would, with falhas collecting the
        // failure callbacks.
        Wps.abrirWps(host, ouvinte, falhas, false, gasto);
        PagarTicketWPSActivity pagar = Wps.consultar(host, "100200300");
        // The discount is still applied at lookup. The refusal only comes when paying.
        assertEquals(1000, pagar.estadoTicket.valorDesconto);

        PagamentoCartaoWpsTest.pagarComCartao(pagar, "4111111111111111");
        // Waits on the listener's error list, which fills when the payment call fails.
        assertTrue(AppDriver.waitFor(() -> !ouvinte.erros.isEmpty(), 10_000));

        assertEquals("Cupom de estacionamento inválido ou já utilizado.", Wps.texto(Wps.dialogo(1_000), android.R.id.message));
        // The logged error begins with the payment type and then the ticket number.
        assertTrue(ouvinte.erros.get(0).startsWith("MBTipoPagamentoCartao 100200300"));
        assertEquals(0, server.data.getJSONArray("wps_recibos").length());
        // The refusal reaches the listener only: the failure callback list stays empty.
        assertTrue(falhas.isEmpty());
    }
}
