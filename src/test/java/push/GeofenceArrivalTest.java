/*
 * Builds the platform's geofence intent by hand and hands it straight to
 * GeofenceBroadcastReceiver. The app then fetches the alerts queued for its saved push token from
 * the stub server and posts one as a notification whose back stack leads to the alert's item.
 * Tests seed per-token queues in server.data under "alertas" and check the request, the text and
 * the intents in the stack. An exit transition asks for nothing, and a token with no queue gets a
 * request but no notification.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static push.PushTestSupport.app;
import static push.PushTestSupport.className;
import static push.PushTestSupport.notifications;
import static push.PushTestSupport.stack;
import static push.PushTestSupport.text;
import static push.PushTestSupport.waitForNotification;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model.Cupom;
import app.model.Loja;
import app.ui.RalratroApp;
import br.com.ralratro.mobitsplaza.receivers.BootReceiver;
import br.com.ralratro.mobitsplaza.receivers.GeofenceBroadcastReceiver;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * Arriving at the mall: the geofence event reaches the receiver, the worker asks the backend for
 * the device's alert and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceArrivalTest {

    /** What Play services' location sends for a geofence transition (1 enter, 2 exit). */
    private static Intent geofenceEvent(int transition) {
        Intent intent = new Intent();
        intent.putExtra("com.google.android.location.intent.extra.transition", transition);
        // The geofence list is left empty; the tests vary only the transition.
        intent.putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<byte[]>());
        return intent;
    }

    @Test
    public void enteringTheMallShowsTheStoreAlertOfTheDevice() throws Exception {
        MallServer server = Servers.fresh();
        PushTestSupport.newProcess();
        // The saved token becomes the key in the alert URL, as the request asserted below shows.
        RalratroApp.saveGcmToken("token-chegada-1");
        // the phone restarted: with location allowed, the boot registers the mall's geofence again
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        new GeofenceBroadcastReceiver().onReceive(app(), geofenceEvent(1));

        Notification notification = waitForNotification(1, 20_000);
        assertNotNull("the alert became a notification; server saw " + server.log, notification);
        assertTrue(server.log.contains("GET /alertas/token-chegada-1.json"));
        assertEquals("Aproveite 20% de desconto na Loja Aurora hoje!", text(notification));
        // The first intent in the stack is home and the last is the store screen; the intents in
        // between are not checked here.
        Intent[] stack = stack(notification);
        assertEquals("br.com.ralratro.mobitsplaza.ancar.DestaquesActivity", className(stack[0]));
        assertEquals("br.com.ralratro.mobitsplaza.ancar.LojaActivity", className(stack[stack.length - 1]));
        // Store id 11 comes from the alert seeded for token-chegada-1.
        assertEquals(11, ((Loja) stack[stack.length - 1].getParcelableExtra("loja")).id);
        // handed over once: the next arrival gets the next alert, a coupon over the coupon list
        assertEquals(1, server.data.getJSONObject("alertas").getJSONArray("token-chegada-1").length());
        // A second enter event fetches again; the next notification is found by its text, because
        // the first one is still posted.
        new GeofenceBroadcastReceiver().onReceive(app(), geofenceEvent(1));
        stack = stack(waitForNotification("Bem-vindo ao shopping! Café com 10% hoje", 20_000));
        assertEquals("br.com.ralratro.mobitsplaza.ListarCuponsActivity", className(stack[1]));
        assertEquals(1, ((Cupom) stack[2].getParcelableExtra("cupom")).id);
    }

    @Test
    public void anAlertWithoutItemOpensHomeWithItsText() throws Exception {
        MallServer server = Servers.fresh();
        PushTestSupport.newProcess();
        // This alert has only an id and texto, with no store or coupon, so the notification falls
        // back to home carrying the text.
        server.data.getJSONObject("alertas").put("token-chegada-2", new JSONArray().put(
                new JSONObject().put("alerta", new JSONObject().put("id", 9).put("texto", "Estacionamento gratuito hoje"))));
        RalratroApp.saveGcmToken("token-chegada-2");

        new GeofenceBroadcastReceiver().onReceive(app(), geofenceEvent(1));

        Notification notification = waitForNotification(1, 20_000);
        assertNotNull(notification);
        Intent home = stack(notification)[0];
        assertEquals("br.com.ralratro.mobitsplaza.ancar.DestaquesActivity", className(home));
        assertEquals("Estacionamento gratuito hoje", home.getStringExtra("textoNotificacao"));
    }

    @Test
    public void aRequiredUpdateAlertLeadsToTheUpdate() throws Exception {
        MallServer server = Servers.fresh();
        PushTestSupport.newProcess();
        // The required version 99.0.0 is above the app's own, so the update text replaces the
        // alert's "Oi".
        server.data.getJSONObject("alertas").put("token-chegada-3", new JSONArray().put(new JSONObject()
                .put("alerta", new JSONObject().put("id", 10).put("texto", "Oi"))
                .put("versao_obrigatoria", new JSONObject().put("versao", "99.0.0").put("texto", "Atualize o app")
                        .put("url", "https://play.google.com/store/apps/details?id=app"))));
        RalratroApp.saveGcmToken("token-chegada-3");

        new GeofenceBroadcastReceiver().onReceive(app(), geofenceEvent(1));

        Notification notification = waitForNotification(1, 20_000);
        assertEquals("Atualize o app", text(notification));
        // The second intent in the stack views the update URL.
        assertEquals(Intent.ACTION_VIEW, stack(notification)[1].getAction());
    }

    @Test
    public void anUnknownDeviceGetsNoAlert() throws Exception {
        MallServer server = Servers.fresh();
        PushTestSupport.newProcess();
        RalratroApp.saveGcmToken("token-desconhecido");

        new GeofenceBroadcastReceiver().onReceive(app(), geofenceEvent(1));

        // Waiting for the request first makes the one-second check below follow a finished fetch
        // instead of racing it.
        assertTrue(AppDriver.waitFor(() -> server.log.contains("GET /alertas/token-desconhecido.json"), 20_000));
        assertFalse(AppDriver.waitFor(() -> !notifications().isEmpty(), 1_000));
    }

    @Test
    public void leavingTheMallAsksForNothing() throws Exception {
        MallServer server = Servers.fresh();
        PushTestSupport.newProcess();
        RalratroApp.saveGcmToken("token-chegada-1");

        new GeofenceBroadcastReceiver().onReceive(app(), geofenceEvent(2));

        // An exit (2) must make no alert request for the whole 3 seconds.
        assertFalse(AppDriver.waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("GET /alertas/")), 3_000));
        assertTrue(notifications().isEmpty());
    }
}
