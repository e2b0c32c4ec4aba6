package merged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;

import app.ui.ReceiptActivity2;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ParkingTicketPaymentActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;

/**
 * The app-rating prompt (DeferredTask kind 2, posted by AppUtils.showRatingIfNeeded): a paid
 * parking ticket's receipt asks for a rating two seconds later, once per app version, and not on a
 * day a payment failed.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    private MallServer server;
    private AppDriver driver;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // account 1 signed in on the device, with the Nepos identity it keeps once it accepted the Nepos terms
        server = parking.Parking.fresh();
        app = RuntimeEnvironment.getApplication();
        // the phone's clock shows today (the test clock starts in 1970, and "no error today" compares dates)
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        driver = new AppDriver();
    }

    /** Looks the ticket up on the mall's parking screen; its payment screen. */
    private Activity lookUp(String ticket) throws Exception {
        Activity tela = driver.start(new Intent(app, EstacionamentoActivity.class));
        type(tela, R.id.estacionamento_nepos_numero_ticket, ticket);
        tela.findViewById(R.id.estacionamento_nepos_consultar_ticket).performClick();
        Activity pagar = driver.follow(tela, 10_000);
        assertTrue("opened " + pagar, pagar instanceof ParkingTicketPaymentActivity);
        return pagar;
    }

    /** Pays on the payment screen by card; the screen it opens next, or null. */
    private Activity payByCard(Activity pagar) throws Exception {
        type(pagar, R.id.pagamento_numero_cartao, "4111111111111111");
        type(pagar, R.id.pagamento_validade_cartao, "12/30");
        type(pagar, R.id.pagamento_codigo_cartao, "123");
        type(pagar, R.id.pagamento_documento_cartao, "52998224725");
        pagar.findViewById(R.id.pagamento_botao_pagar).performClick();
        return driver.follow(pagar, 10_000);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The rating dialog on screen, or null. */
    private AlertDialog ratingDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                TextView message = d.findViewById(android.R.id.message);
                if (message != null && app.getString(R.string.avaliacao_mensagem).contentEquals(message.getText())) return (AlertDialog) d;
            }
        }
        return null;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
    }

    @Test
    public void aPaidTicketsReceiptAsksForARatingOncePerVersion() throws Exception {
        Activity recibo = payByCard(lookUp("5550001112223"));
        assertTrue("opened " + recibo, recibo instanceof ReceiptActivity2);
        assertNull("not at once", ratingDialog());
        later(1);
        assertNull(ratingDialog());
        later(1);
        AlertDialog dialog = ratingDialog();
        assertNotNull("two seconds after the receipt", dialog);
        assertEquals(app.getString(R.string.avaliacao_titulo, app.getString(R.string.nome_extenso_shopping)),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("5.0.0", prefs().getString("ultimaVersaoRequisitada", null));

        // "rate now" opens the app's store page
        String store = app.getString(R.string.url_fixa_avaliacao_google_play) + app.getPackageName();
        ComponentName storeApp = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(storeApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(storeApp, links);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(recibo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(store, opened.getDataString());

        // the next paid ticket of this version is not asked again
        Activity segundo = payByCard(lookUp("1234567890123"));
        assertTrue(segundo instanceof ReceiptActivity2);
        later(3);
        assertNull(ratingDialog());
    }

    @Test
    public void aPaymentThatFailedTodayHoldsThePrompt() throws Exception {
        Activity pagar = lookUp("5550001112223");
        // meanwhile the ticket is paid at the pay station: Nepos refuses the app's payment
        JSONArray tickets = server.data.getJSONArray("nepos_tickets");
        for (int i = 0; i < tickets.length(); i++) {
            if ("5550001112223".equals(tickets.getJSONObject(i).getString("numero"))) tickets.getJSONObject(i).put("pago", true);
        }
        assertNull("no receipt", payByCard(pagar));
        assertTrue("the failure is remembered for today", prefs().contains("dataUltimoErro"));

        Activity recibo = payByCard(lookUp("1234567890123"));
        assertTrue("opened " + recibo, recibo instanceof ReceiptActivity2);
        later(3);
        assertNull(ratingDialog());
        assertNull(prefs().getString("ultimaVersaoRequisitada", null));
    }
}
