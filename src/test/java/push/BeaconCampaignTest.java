/*
 * Each test resets the stub server and process. It then either restarts the app with Bluetooth LE
 * and the location and scan permissions granted, so the app fetches the beacon list into shared
 * preferences, or opens home with location denied. BeaconService stands in for the radio: place
 * injects one sighting, and clear, run after every test, empties it so sightings do not carry
 * over. A listed sighting must post its campaign and record a delivery on the server; an unlisted
 * one must make no campaign request at all.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static push.PushTestSupport.app;
import static push.PushTestSupport.notifications;
import static push.PushTestSupport.text;
import static push.PushTestSupport.waitForNotification;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Set;
import java.util.UUID;

import app.beacon.BeaconInfo;
import app.beacon.BeaconService;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * On a device with Bluetooth LE and the location permissions, the app learns FullLab's beacons at
 * start, and a listed beacon in range brings its campaign as a notification. Home asks for the
 * location when it is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconCampaignTest {

    /**
     * Both sighting tests use this UUID and vary only the other numbers.
     */
    private static final UUID MALL = UUID.fromString("0b7a1c2e-3d4f-4a5b-8c6d-7e8f9a0b1c2d");

    /** The app started on a phone with Bluetooth LE, location and Bluetooth scan granted. */
    private static void startOnABluetoothPhone() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // onCreate runs again after the features and permissions are set, since the app checks
        // them as it starts.
        app().onCreate();
    }

    private static Set<String> listedBeacons() {
        // The list lives in the preferences file named by the integration library's prefix string;
        // null means it has not been fetched yet, hence the null checks in the waits.
        return app().getSharedPreferences(app().getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix),
                Context.MODE_PRIVATE).getStringSet("listaBeacons", null);
    }

    @After
    public void clearTheRadio() {
        BeaconService.clear();
    }

    @Test
    public void aListedBeaconInRangeBringsItsCampaign() throws Exception {
        MallServer server = Servers.fresh();
        PushTestSupport.newProcess();
        startOnABluetoothPhone();
        // Entries look like "10#3", matching the second and third BeaconInfo arguments; placing
        // the beacon before it is listed would test it against an empty list.
        assertTrue(AppDriver.waitFor(() -> listedBeacons() != null && listedBeacons().contains("10#3"), 10_000));

        BeaconService.place(new BeaconInfo(MALL, 10, 3, -59, -60));

        Notification notification = waitForNotification(1, 10_000);
        assertNotNull(notification);
        assertEquals("Boas-vindas", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Cupom de café grátis na entrada principal.", text(notification));
        assertTrue(server.log.contains("POST /fulllab/campaigns/get"));
        org.json.JSONArray entregas = server.data.getJSONObject("fulllab").getJSONArray("entregas");
        // Campaign 501 in the server's deliveries shows that the app reported the campaign it
        // received.
        assertEquals(501, entregas.getJSONObject(0).getInt("campanha"));

        // the same beacon heard again within the hold-back brings the campaign no second time
        BeaconService.place(new BeaconInfo(MALL, 10, 3, -59, -61));
        // This wait is expected to run its full 2 seconds without a second delivery.
        assertFalse(AppDriver.waitFor(() -> entregas.length() > 1, 2_000));
    }

    @Test
    public void homeAsksForLocationTheFirstTimeOnABluetoothPhone() throws Exception {
        Servers.fresh();
        PushTestSupport.newProcess();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        AppDriver driver = new AppDriver();
        // Coarse location is left granted while fine and background location are denied, and fine
        // location must be the first permission that home asks for.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // FullLab's notification goes straight to the location and Bluetooth checks
        Activity home = driver.start(new Intent(app(), DestaquesActivity.class).putExtra("notificacaoBluetoothFullLab", true));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertNotNull("location asked", asked);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
    }

    @Test
    public void aBeaconThatIsNotListedBringsNothing() throws Exception {
        MallServer server = Servers.fresh();
        PushTestSupport.newProcess();
        startOnABluetoothPhone();
        assertTrue(AppDriver.waitFor(() -> listedBeacons() != null && !listedBeacons().isEmpty(), 10_000));

        BeaconService.place(new BeaconInfo(MALL, 99, 1, -59, -60));

        assertFalse(AppDriver.waitFor(() -> !notifications().isEmpty(), 2_000));
        // The unlisted sighting is filtered on the device, so the server never receives a campaign
        // request for it.
        assertFalse(server.log.contains("POST /fulllab/campaigns/get"));
    }

}
