/*
 * Looks up a typed ticket at the parking gateway through the stub server in three cases. A known
 * ticket opens the payment screen with the gateway's amount, an unknown one shows a not-found
 * alert, and a key built from a wrong password is refused. The two failing cases start the parking
 * flow on a bare test host. In both, no activity is started afterwards.
 */
package wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.parking.ui.ConsultaHolder;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** From the bottom bar's parking screen (Integrador.abrirWps) a typed ticket is looked up at WPS. */
@RunWith(RobolectricTestRunner.class)
public class ConsultaTicketWpsTest {

    @Test
    public void aTypedTicketOpensItsPaymentWithTheGatewaysAmount() throws Exception {
        MallServer server = parking.Parking.fresh();
        PagarTicketWPSActivity pagar = Wps.consultar(Wps.estacionamento(new AppDriver()), "100200300");

        // 130 minutes at garage 101: first hour R$ 12,00 + two started hours of R$ 4,00
        assertEquals(2000, pagar.estadoTicket.valorTotal);
        // valorTotal is in cents, so 2000 is shown as R$ 20,00 with a comma decimal.
        assertEquals("R$ 20,00", pagar.valorAPagarView.valorView.getText().toString());
        // Confirms the lookup reached the stub gateway's consultation endpoint.
        assertTrue(server.log.contains("POST /wps/2/tickets/consulta"));
    }

    @Test
    public void anUnknownTicketIsReportedAndNothingOpens() throws Exception {
        Servers.fresh();
        Wps.Host host = Wps.host();
        Wps.abrirWps(host, new Wps.Ouvinte(), new ArrayList<>(), false);
        ConsultaHolder consulta = (ConsultaHolder) Wps.fragmento(host);

        ((EditText) consulta.requireView().findViewById(R.id.estacionamento_numero_ticket)).setText("555");
        consulta.requireView().findViewById(R.id.estacionamento_consultar_ticket).performClick();
        AlertDialog alerta = Wps.dialogo(10_000);

        assertNotNull(alerta);
        assertEquals(host.getString(R.string.mb_erro_conexao_ticket_nao_encontrado), Wps.texto(alerta, android.R.id.message));
        // A failed lookup must not open the payment screen, so no activity is queued on the host.
        assertEquals(null, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aWrongGatewayPasswordGivesAKeyTheGatewayRefuses() throws Exception {
        Servers.fresh();
        Wps.Host host = Wps.host();
        // Calls abrirWps directly with the password "senha-antiga" in place of Wps.SENHA, so the
        // gateway gets a key it refuses. The other arguments are the Wps test constants.
        br.com.ralratro.mobitsplaza.integradorestacionamento.Integrador.abrirWps(host, "Estacionamento Shopping Metrô Itaquera",
                Wps.URL_GATEWAY, "senha-antiga", Wps.TRACKING, Wps.GARAGEM, Wps.CLIENTE, Wps.PLACA, false, null, true, true,
                host.getSupportFragmentManager(), Wps.CONTAINER, new ArrayList<String>()::add, null, null, new Wps.Ouvinte());
        // Idles the main looper so the work posted by abrirWps, including the fragment it adds,
        // runs before the fragment is looked up.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ConsultaHolder consulta = (ConsultaHolder) Wps.fragmento(host);

        ((EditText) consulta.requireView().findViewById(R.id.estacionamento_numero_ticket)).setText("100200300");
        consulta.requireView().findViewById(R.id.estacionamento_consultar_ticket).performClick();
        AlertDialog alerta = Wps.dialogo(10_000);

        // Here the alert carries the gateway's refusal text verbatim. For the unknown ticket above
        // it carries an app string resource.
        assertEquals("Chave de acesso inválida para a garagem.", Wps.texto(alerta, android.R.id.message));
        assertEquals(null, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
    }
}
