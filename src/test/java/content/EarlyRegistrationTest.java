/*
 * Checks early registration from a promotion's partner button for a client who is already signed
 * in. The test fakes the sign-in by writing the two shared preferences the app reads: the stored
 * client and the mall session cookie. It then opens the promotions list, finds the promotion with
 * id 303 and taps its partner button. Finally it checks the registration the server stored and the
 * PrizorSdk session started with the client's data.
 */
package content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.prizor.sdk.PrizorSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.model.Promocao;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * Early registration (cadastro antecipado): a signed-in client taps a promotion's partner button; the
 * mall registers the client and the partner's SDK starts with the client's data.
 */
@RunWith(RobolectricTestRunner.class)
public class EarlyRegistrationTest {

    @Test
    public void aSignedInClientIsRegisteredAndHandedToThePartner() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        // Maria signed in on the phone: the session cookie and her data, as the sign-in keeps them
        Context app = RuntimeEnvironment.getApplication();
        // Parsing the account's toString builds a separate JSONObject. Removing "senha" therefore
        // edits only the device copy, not the server's account.
        JSONObject maria = new JSONObject(server.accounts().getJSONObject("1").toString());
        maria.remove("senha");
        // commit() writes synchronously, so the client is in place before any activity reads it.
        app.getSharedPreferences("cliente", Context.MODE_PRIVATE).edit().putString("cliente_objeto", maria.toString()).commit();
        app.getSharedPreferences("conta_shopping", Context.MODE_PRIVATE).edit()
                .putString("cookie_conta_shopping", server.openSession("1")).commit();

        Activity lista = driver.start(new Intent(app, ListarPromocoesActivity.class));
        ListView[] list = new ListView[1];
        // The assignment inside the lambda keeps the ListView once listIn finds it. Before that,
        // listIn returns null and the poll keeps going.
        assertTrue(AppDriver.waitFor(() -> (list[0] = ContentListsTest.listIn(lista, R.id.promocoes_lista_frag)) != null, 10_000));
        // The scan skips rows that are not Promocao and promotions whose id is not 303. If no row
        // matches, getItem runs past the end and the test fails with an exception.
        int row = 0;
        while (!(list[0].getAdapter().getItem(row) instanceof Promocao) || ((Promocao) list[0].getAdapter().getItem(row)).id != 303) row++;
        Activity promocao = ContentListsTest.click(driver, lista, list[0], row);
        // The wait requires the button to be both present and shown, so the click below lands on a
        // visible button.
        assertTrue(AppDriver.waitFor(() -> promocao.findViewById(R.id.promocao_bt_parceiro) != null
                && promocao.findViewById(R.id.promocao_bt_parceiro).isShown(), 10_000));

        promocao.findViewById(R.id.promocao_bt_parceiro).performClick();
        // The test waits on the SDK session because it is the last effect of the tap. The server's
        // registration is read only after it appears.
        assertTrue(AppDriver.waitFor(() -> PrizorSdk.getLastSession() != null, 10_000));

        // Only the first stored registration is read, so a second registration would not be
        // noticed.
        JSONObject registro = server.data.getJSONArray("registros_antecipados").getJSONObject(0);
        assertEquals("1", registro.getString("cliente_id"));
        assertEquals("promo", registro.getString("programa"));
        PrizorSdk.Session session = PrizorSdk.getLastSession();
        assertEquals(PrizorSdk.Flow.PRIZOR, session.flow);
        assertEquals(promocao.getString(R.string.antecipado_app_id), session.config.get("appId"));
        assertEquals("Maria Souza", session.user.get("name"));
        assertEquals("52998224725", session.user.get("documentNumber"));
        // The expected values are account "1"'s data as the SDK receives it. Gender is a code, and
        // the birth date is split into separate day, month and year integers (12, 4, 1990).
        assertEquals(2, session.user.get("gender"));
        assertEquals(12, session.user.get("day"));
        assertEquals(4, session.user.get("month"));
        assertEquals(1990, session.user.get("year"));
        // "phones" holds a list of maps, and only the first entry's number is compared.
        assertEquals("11987654321", ((List<Map<String, Object>>) session.user.get("phones")).get(0).get("phoneNumber"));
    }
}
