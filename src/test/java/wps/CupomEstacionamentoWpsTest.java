package wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import br.com.ralratro.frameworkestacionamento.ListarCuponsEstacionamentoWPSActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.frameworkestacionamento.ReciboWPSActivity;
import br.com.ralratro.frameworkestacionamento.VerCupomActivity;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** Job 3: a parking coupon the host app holds gives its WPS discount, and is spent with the payment. */
@RunWith(RobolectricTestRunner.class)
public class CupomEstacionamentoWpsTest {

    @Test
    public void aParkingCouponGivesItsDiscountAndIsSpentOnPayment() throws Exception {
        MallServer server = Servers.fresh();
        Wps.Host host = Wps.host();
        Wps.Ouvinte ouvinte = new Wps.Ouvinte();
        MBCupomEstacionamentoWPS cupom = new MBCupomEstacionamentoWPS();
        cupom.setIdCupom("EST50-0001");
        cupom.setIdDescontoWps(17);
        cupom.setTitulo("50% no estacionamento");
        ouvinte.cupons.add(cupom);
        Wps.abrirWps(host, ouvinte, new ArrayList<>(), true);
        PagarTicketWPSActivity pagar = Wps.consultar(host, "100200300");

        View botao = pagar.findViewById(R.id.pagar_wps_bt_cupons);
        assertEquals(View.VISIBLE, botao.getVisibility());
        botao.performClick();
        ListarCuponsEstacionamentoWPSActivity lista = (ListarCuponsEstacionamentoWPSActivity) Wps.seguir(pagar);
        Wps.tocarLinha((ListFragment) lista.getSupportFragmentManager().findFragmentById(R.id.promocoes_estacionamento_lista_frag), 0);
        VerCupomActivity ver = (VerCupomActivity) Wps.seguir(lista);
        assertEquals("50% no estacionamento", ((android.widget.TextView) ver.findViewById(R.id.titulo)).getText().toString());
        ver.findViewById(R.id.cupom_estacionamento_bt_adicionar).performClick();
        Wps.devolver(lista, ver);
        Wps.devolver(pagar, lista);

        assertTrue(AppDriver.waitFor(() -> pagar.estadoTicket.valorDesconto == 1000, 10_000));
        assertEquals("R$ 10,00", pagar.valorAPagarView.valorView.getText().toString());

        PagamentoCartaoWpsTest.pagarComCartao(pagar, "4111111111111111");
        ReciboWPSActivity recibo = (ReciboWPSActivity) Wps.seguir(pagar);
        assertTrue(recibo.valorPago.getText().toString().matches("R\\$ 10[.,]00"));
        assertTrue(ouvinte.sucessos.get(0), ouvinte.sucessos.get(0).endsWith(" 17 EST50-0001"));
        assertTrue("the gateway spent the coupon", server.data.getJSONArray("wps_cupons").getJSONObject(0).getBoolean("usado"));
    }

    @Test
    public void aCouponAlreadySpentIsRefusedByTheGatewayOnPayment() throws Exception {
        MallServer server = Servers.fresh();
        Wps.Host host = Wps.host();
        Wps.Ouvinte ouvinte = new Wps.Ouvinte();
        MBCupomEstacionamentoWPS gasto = new MBCupomEstacionamentoWPS();
        gasto.setIdCupom("EST50-0099");
        gasto.setIdDescontoWps(17);
        gasto.setTitulo("50% no estacionamento");
        java.util.List<String> falhas = new ArrayList<>();
        Wps.abrirWps(host, ouvinte, falhas, false, gasto);
        PagarTicketWPSActivity pagar = Wps.consultar(host, "100200300");
        assertEquals(1000, pagar.estadoTicket.valorDesconto);

        PagamentoCartaoWpsTest.pagarComCartao(pagar, "4111111111111111");
        assertTrue(AppDriver.waitFor(() -> !ouvinte.erros.isEmpty(), 10_000));

        assertEquals("Cupom de estacionamento inválido ou já utilizado.", Wps.texto(Wps.dialogo(1_000), android.R.id.message));
        assertTrue(ouvinte.erros.get(0).startsWith("MBTipoPagamentoCartao 100200300"));
        assertEquals(0, server.data.getJSONArray("wps_recibos").length());
        assertTrue(falhas.isEmpty());
    }
}
