/*
 * Drives the prepaid-card screens end to end against the MallServer from Parking.fresh(). A card
 * number typed into ConsultaCartaoPrePagoActivity leads to CardRechargeActivity, and its filled
 * payment form leads to ComprovanteRecargaActivity. Each step uses AppDriver.follow to reach the
 * activity the previous screen started. The test then reads the server's JSON data to check the
 * card's balance and the one recharge record kept, including the device IPv4 address found by
 * enderecoLocal.
 */
package parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import app.ui.ComprovanteRecargaActivity;
import app.ui.ConsultaCartaoPrePagoActivity;
import br.com.ralratro.mobitsplaza.CardRechargeActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;

/** The prepaid parking card: look it up by number, recharge it by credit card, see the receipt. */
@RunWith(RobolectricTestRunner.class)
public class CartaoPrePagoTest {

    private MallServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test reads the data of the server that Parking.fresh()
        // returns at that point.
        server = Parking.fresh();
        driver = new AppDriver();
    }

    /**
     * Opens the lookup screen, types the number and presses the lookup button. The caller then
     * follows the returned activity to reach whatever screen the lookup started.
     */
    private Activity consultar(String numero) throws Exception {
        Activity consulta = driver.start(new Intent(RuntimeEnvironment.getApplication(), ConsultaCartaoPrePagoActivity.class));
        Parking.type(consulta, R.id.cartao_pre_pago_wps_edit_text, numero);
        Parking.click(consulta, R.id.cartao_pre_pago_consultar);
        return consulta;
    }

    @Test
    public void cardIsLookedUpAndRecharged() throws Exception {
        Activity consulta = consultar("6000123412341234");
        // The lookup hands the card number on to the recharge screen, as the assertion after the
        // type check shows.
        Activity recarga = driver.follow(consulta, 10_000);
        assertTrue("opened " + recarga, recarga instanceof CardRechargeActivity);
        assertEquals("6000123412341234", Parking.text(recarga, R.id.recarga_numero_cartao_pre_pago));

        Parking.type(recarga, R.id.valor_recarga, "2000");
        Parking.type(recarga, R.id.pagamento_numero_cartao, "4111111111111111");
        // The brand spinner is set from the typed card number, with no choice made in the test, so
        // the number must be typed before its selection is read.
        assertEquals("VISA", ((Spinner) recarga.findViewById(R.id.pagamento_bandeira_cartao)).getSelectedItem());
        Parking.type(recarga, R.id.pagamento_validade_cartao, "12/2030");
        Parking.type(recarga, R.id.pagamento_codigo_cartao, "123");
        Parking.type(recarga, R.id.pagamento_documento_cartao, "52998224725");
        Parking.click(recarga, R.id.recarga_botao_recarregar);
        Activity comprovante = driver.follow(recarga, 10_000);
        assertTrue("opened " + comprovante, comprovante instanceof ComprovanteRecargaActivity);
        assertEquals("6000123412341234", Parking.text(comprovante, R.id.comprovante_numero_cartao_pre_pago));
        // The receipt text is also the failure message, so a failing run shows what was displayed.
        assertTrue(Parking.text(comprovante, R.id.comprovante_texto), Parking.text(comprovante, R.id.comprovante_texto).contains("45,50"));

        // Only the first stored card is checked, and its balance must match the 45,50 shown on the
        // receipt.
        JSONObject cartao = server.data.getJSONArray("cartoes_estacionamento").getJSONObject(0);
        assertEquals(45.50, cartao.getDouble("saldo"), 0.001);
        JSONObject recargas = server.data.getJSONObject("recargas_estacionamento");
        assertEquals(1, recargas.length());
        // Exactly one entry was asserted, so the iterator's first key is that recharge, whatever
        // id the server gave it.
        JSONObject feita = recargas.getJSONObject(recargas.keys().next());
        assertEquals(2000, feita.getLong("valor"));
        assertEquals("52998224725", feita.getString("cpfCnpj"));
        assertEquals("Maria Souza", feita.getString("portador"));
        // the device's own address, octets in order
        assertEquals(enderecoLocal(), feita.getString("enderecoIP"));
    }

    /**
     * Walks all network interfaces in the order the platform lists them and returns the host
     * address of the first IPv4 address that is not loopback. IPv6 addresses are skipped.
     */
    private static String enderecoLocal() throws Exception {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                if (!a.isLoopbackAddress() && a instanceof Inet4Address) return a.getHostAddress();
            }
        }
        // Reached only when no interface has such an address; the recharge record is then expected
        // to hold this text.
        return "0.0.0.0";
    }
}
