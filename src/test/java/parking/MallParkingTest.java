package parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.ReceiptActivity;
import app.ui.ReceiptActivity2;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExtratoEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.PagarTicketEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ParkingTicketPaymentActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** The mall's own parking screen (menu item "Estacionamento"): Nepos or Linkc as the manifest says. */
@RunWith(RobolectricTestRunner.class)
public class MallParkingTest {

    private MallServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        server = Servers.fresh();
        Parking.signIn(server);
        Parking.resetFramework();
        driver = new AppDriver();
    }

    private Activity estacionamento() throws Exception {
        return driver.start(new Intent(RuntimeEnvironment.getApplication(), EstacionamentoActivity.class));
    }

    @Test
    public void neposTicketIsPaidByCardAndShowsInTheStatement() throws Exception {
        Activity tela = estacionamento();
        Parking.type(tela, R.id.estacionamento_nepos_numero_ticket, "5550001112223");
        Parking.click(tela, R.id.estacionamento_nepos_consultar_ticket);
        Activity pagar = driver.follow(tela, 10_000);
        assertTrue("opened " + pagar, pagar instanceof ParkingTicketPaymentActivity);
        // 45 minutes: first hour R$ 10,00 less the ticket's R$ 2,00 discount
        assertTrue(Parking.text(pagar, R.id.pagamento_tarifa_ticket), Parking.text(pagar, R.id.pagamento_tarifa_ticket).matches("R\\$ ?8[.,]00"));

        Parking.type(pagar, R.id.pagamento_numero_cartao, "4111111111111111");
        assertEquals("VISA", ((Spinner) pagar.findViewById(R.id.pagamento_bandeira_cartao)).getSelectedItem());
        Parking.type(pagar, R.id.pagamento_validade_cartao, "12/30");
        Parking.type(pagar, R.id.pagamento_codigo_cartao, "123");
        Parking.type(pagar, R.id.pagamento_documento_cartao, "52998224725");
        Parking.click(pagar, R.id.pagamento_botao_pagar);
        Activity recibo = driver.follow(pagar, 10_000);
        assertTrue("opened " + recibo, recibo instanceof ReceiptActivity2);

        JSONArray transacoes = server.data.getJSONArray("nepos_transacoes");
        assertEquals(1, transacoes.length());
        assertEquals("5550001112223", transacoes.getJSONObject(0).getString("codBarras"));
        assertEquals("8,00", transacoes.getJSONObject(0).getString("valorPago"));
        assertEquals("XXXX-XXXX-XXXX-1111", transacoes.getJSONObject(0).getString("numeroCartao"));

        Activity extrato = driver.start(new Intent(RuntimeEnvironment.getApplication(), ExtratoEstacionamentoActivity.class));
        assertTrue(AppDriver.waitFor(() -> extrato.findViewById(android.R.id.list) != null
                && ((android.widget.ListView) extrato.findViewById(android.R.id.list)).getCount() == 1, 10_000));
    }
}
