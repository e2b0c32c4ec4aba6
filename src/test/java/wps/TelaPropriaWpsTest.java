/*
 * Starts the framework's own WPS screen through MBFrameworkEstacionamento with no host container,
 * and checks three paths. A coupon with a discount id carries its discount into the ticket lookup.
 * A coupon without one is refused before any screen opens. A pending Pix opens straight into its
 * payment fragment. garagem and meios build the shared garage and the card-then-Pix payment list
 * each call needs.
 */
package wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.parking.ui.ConsultaHolder;
import app.parking.ui.PagarTicketPixFragment;
import br.com.ralratro.frameworkestacionamento.EstacionamentoWPSActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import stubs.host.AppDriver;
import testing.Servers;

/**
 * The framework's own WPS screen (EstacionamentoWPSActivity), for a host without a container:
 * MBFrameworkEstacionamento.iniciarWPS (here with a coupon the host activated) and
 * iniciarWPSParaExibirTransacao (a pending Pix).
 */
@RunWith(RobolectricTestRunner.class)
public class TelaPropriaWpsTest {

    /**
     * Builds the garage from the same constants Wps passes to Integrador, so these tests reach the
     * same local gateway.
     */
    static MBGaragemWPS garagem() {
        return new MBGaragemWPS(Wps.GARAGEM, "Estacionamento Shopping Metrô Itaquera", Wps.URL_GATEWAY, Wps.SENHA, Wps.TRACKING);
    }

    /**
     * Order matters: the payment buttons follow it, card at index 0 and Pix at index 1.
     */
    static ArrayList<MBMeioPagamento> meios() {
        ArrayList<MBMeioPagamento> meios = new ArrayList<>();
        meios.add(new MBMeioPagamento("Cartão de crédito", MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoCartao));
        meios.add(new MBMeioPagamento("PIX", MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoPix));
        return meios;
    }

    @Test
    public void startedWithACouponTheLookupAlreadyCarriesItsDiscount() throws Exception {
        Servers.fresh();
        Wps.Host host = Wps.host();
        // The coupon needs a discount id, here 17, for iniciarWPS to accept it; the title is only
        // shown.
        MBCupomEstacionamentoWPS cupom = new MBCupomEstacionamentoWPS();
        cupom.setIdCupom("EST50-0002");
        cupom.setIdDescontoWps(17);
        cupom.setTitulo("50% no estacionamento");
        List<String> falhas = new ArrayList<>();

        // With no container given, iniciarWPS starts EstacionamentoWPSActivity itself, and any
        // failure goes to falhas.
        MBFrameworkEstacionamento.getInstance(host).iniciarWPS(garagem(), Wps.CLIENTE, cupom, false, Wps.PLACA, meios(), falhas::add);
        EstacionamentoWPSActivity tela = (EstacionamentoWPSActivity) Wps.seguir(host);
        // The lookup fragment sits in the framework screen's own container, so it is found by that
        // id rather than through Wps.consultar's scan of the fragments.
        ConsultaHolder consulta = (ConsultaHolder) tela.getSupportFragmentManager().findFragmentById(R.id.estacionamento_wps_container);
        ((EditText) consulta.requireView().findViewById(R.id.estacionamento_numero_ticket)).setText("100200303");
        consulta.requireView().findViewById(R.id.estacionamento_consultar_ticket).performClick();
        PagarTicketWPSActivity pagar = (PagarTicketWPSActivity) new AppDriver().follow(tela, 10_000);

        // 250 minutes: R$ 12,00 + 4 x R$ 4,00 = R$ 28,00, half off
        assertEquals(2800, pagar.estadoTicket.valorTotal);
        // Half of 2800 cents is 1400, and 2800 minus the 1400 discount leaves 1400, shown as R$
        // 14,00 on the next line.
        assertEquals(1400, pagar.estadoTicket.valorDesconto);
        assertEquals("R$ 14,00", pagar.valorAPagarView.valorView.getText().toString());
        assertTrue(falhas.isEmpty());
    }

    @Test
    public void aCouponWithoutDiscountIsRefusedAtTheStart() throws Exception {
        Servers.fresh();
        Wps.Host host = Wps.host();
        List<String> falhas = new ArrayList<>();

        // An empty coupon has no discount id, so the call fails at once through falhas and starts
        // no activity.
        MBFrameworkEstacionamento.getInstance(host).iniciarWPS(garagem(), Wps.CLIENTE, new MBCupomEstacionamentoWPS(), false, Wps.PLACA, meios(), falhas::add);

        assertEquals(1, falhas.size());
        assertTrue(falhas.get(0), falhas.get(0).contains("id do desconto"));
        assertEquals(null, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aPendingPixOpensInTheFrameworksScreen() throws Exception {
        Servers.fresh();
        JSONObject pix = PixWpsTest.pixPendente("100200301", 1200);
        Wps.Host host = Wps.host();

        // The two dates are 30 minutes ahead and 45 minutes back; 1200 cents is the amount the
        // fragment shows as R$ 12,00.
        MBFrameworkEstacionamento.getInstance(host).iniciarWPSParaExibirTransacao(garagem(), pix.getString("codigoPix"), pix.getString("idTransacao"),
                new Date(System.currentTimeMillis() + 1_800_000L), new Date(System.currentTimeMillis() - 2_700_000L), 0, null, null,
                1200, 0, Wps.PLACA, Wps.CLIENTE, false, meios(), new ArrayList<String>()::add);
        EstacionamentoWPSActivity tela = (EstacionamentoWPSActivity) Wps.seguir(host);
        PagarTicketPixFragment fragmento = (PagarTicketPixFragment) tela.getSupportFragmentManager().findFragmentById(R.id.estacionamento_wps_container);

        assertNotNull(fragmento);
        // The fragment must hold the id and code of the Pix created up front, not a new
        // transaction.
        assertEquals(pix.getString("idTransacao"), fragmento.transacaoPix.idTransacao);
        assertEquals(pix.getString("codigoPix"), fragmento.codigoPix.getText().toString());
        assertEquals("R$ 12,00", fragmento.valorAPagarView.valorView.getText().toString());
    }
}
