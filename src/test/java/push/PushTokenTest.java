/*
 * Drives the app's Firebase messaging service directly and checks what a new token or an incoming
 * push leaves behind: the mall server's device list, the locally saved token, the Marketing Cloud
 * SDK's push state and the notification manager. Each test first calls Servers.fresh and then
 * PushTestSupport.newProcess, and only after that inserts favourites or signs in. That order
 * matters because newProcess drops the database helper singleton and lets the start-up token fetch
 * finish, and that fetch clears the saved token.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static push.PushTestSupport.app;
import static push.PushTestSupport.message;
import static push.PushTestSupport.service;
import static push.PushTestSupport.text;
import static push.PushTestSupport.waitForNotification;

import android.content.ContentValues;
import android.content.Intent;

import com.salesforce.marketingcloud.MarketingCloudSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.DatabaseHelper;
import app.database.FavoritoEntidade;
import app.ui.RalratroApp;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * A new push token is kept, registered with the mall backend together with the favourite stores,
 * and handed to the marketing SDK with the signed-in client's contact key; marketing pushes are
 * shown by that SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void aNewTokenIsRegisteredWithTheFavouriteStores() throws Exception {
        MallServer server = Servers.fresh();
        PushTestSupport.newProcess();
        // Favourites are written after newProcess so they land in the fresh DatabaseHelper
        // instance that the service will read from.
        favourite("11", "Loja Aurora");
        favourite("23", "Cantina");

        service().onNewToken("token-novo-1");

        // Registration runs in the background, so this polls the server for up to 10 s. device
        // returns null until an entry with this token exists.
        assertTrue(AppDriver.waitFor(() -> device(server, "token-novo-1") != null, 10_000));
        JSONArray favoritos = device(server, "token-novo-1").getJSONArray("favoritos");
        assertEquals(2, favoritos.length());
        // Checks only that both store ids occur somewhere in the array's JSON text, not the shape
        // of each entry.
        assertTrue(favoritos.toString().contains("11") && favoritos.toString().contains("23"));
        // The token survives only because newProcess waited for the start-up fetch, which would
        // otherwise clear it after this test saved it.
        assertEquals("token-novo-1", RalratroApp.getGcmToken(app()));
    }

    @Test
    public void theMarketingSdkGetsTheTokenAndTheSignedInClientsContactKey() throws Exception {
        Servers.fresh();
        PushTestSupport.newProcess();
        PushTestSupport.signIn(new JSONObject().put("id", 1).put("uuid", "cliente-uuid-1").put("nome", "Maria Souza"));

        service().onNewToken("token-marketing-1");

        String[] seen = new String[3];
        // The assertions read the array right after requestSdk returns, so they rely on the
        // callback having run by then. Otherwise every slot stays null.
        MarketingCloudSdk.requestSdk(sdk -> {
            seen[0] = sdk.getPushMessageManager().getPushToken();
            seen[1] = sdk.getRegistrationManager().getContactKey();
            seen[2] = String.valueOf(sdk.getPushMessageManager().isPushEnabled());
        });
        assertEquals("token-marketing-1", seen[0]);
        assertEquals("cliente-uuid-1", seen[1]);
        assertEquals("true", seen[2]);
    }

    @Test
    public void signedOutTheMarketingPushesAreTurnedOff() throws Exception {
        Servers.fresh();
        PushTestSupport.newProcess();

        service().onNewToken("token-marketing-2");

        boolean[] enabled = new boolean[1];
        MarketingCloudSdk.requestSdk(sdk -> enabled[0] = sdk.getPushMessageManager().isPushEnabled());
        // No signIn here, so no client is saved and the SDK must leave push disabled.
        assertTrue(!enabled[0]);
    }

    @Test
    public void aMarketingPushIsShownByTheMarketingSdk() throws Exception {
        Servers.fresh();
        PushTestSupport.newProcess();
        PushTestSupport.signIn(new JSONObject().put("id", 1).put("uuid", "cliente-uuid-1"));

        // The alert value is expected as the notification text and _od as the link its tap opens,
        // as the assertions below check.
        service().onMessageReceived(message("_sid", "SFMC", "_m", "msg-1", "alert", "Ofertas de Natal para você",
                "_od", "http://127.0.0.1:18080/campanhas/natal"));

        // Only this first call waits, up to 5 s. The later calls pass 0 and just read the
        // notification that is already posted.
        assertNotNull(waitForNotification(1, 5_000));
        assertEquals("Ofertas de Natal para você", text(waitForNotification(1, 0)));
        Intent opened = org.robolectric.Shadows.shadowOf(waitForNotification(1, 0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
    }

    /**
     * Inserts a favourites row straight into the app's database, with status 1 and an empty
     * descricao, bypassing any UI.
     */
    private static void favourite(String lojaId, String nome) {
        ContentValues values = new ContentValues();
        values.put("entidade_id", lojaId);
        values.put("nome", nome);
        values.put("descricao", "");
        values.put("status", 1);
        DatabaseHelper.getInstance(app()).getWritableDatabase().insert(FavoritoEntidade.TABLE, null, values);
    }

    /**
     * Scans the server's aparelhos list for the entry with this token. JSON errors become an
     * AssertionError so the calling test fails cleanly. Null means not found yet, which lets the
     * method serve as a polling condition.
     */
    private static JSONObject device(MallServer server, String token) {
        try {
            JSONArray devices = server.list("aparelhos");
            for (int i = 0; i < devices.length(); i++) {
                if (token.equals(devices.getJSONObject(i).optString("token"))) return devices.getJSONObject(i);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }
}
