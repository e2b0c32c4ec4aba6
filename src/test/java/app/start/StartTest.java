/*
 * Launches the app from its launcher intent against a fresh MallServer and checks what the splash
 * does with the server's configuration. It either reaches home, stays behind a required-update
 * dialog, or asks about location and goes on. AppDriver starts the screens and records them in
 * driver.screens, whose first entry is the splash.
 */
package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** The app starts from its launcher, reads the configuration and reaches home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeWithTheServersConfiguration() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        // Follows the started screens until home appears or 30 s pass; last is where it stopped,
        // which goes into the failure message.
        Activity last = driver.startAppUntil(DestaquesActivity.class, 30_000);

        assertTrue("stopped at " + last + " after " + server.log, last instanceof DestaquesActivity);
        assertTrue(driver.screens.get(0) instanceof SplashActivity);
        assertTrue(server.log.contains("GET /api/v1/conf/gerais.json"));
        JSONObject config = ((SplashActivity) driver.screens.get(0)).versionResponse.config;
        // The splash's decrypted config must equal the server's fachada section, compared as JSON
        // strings.
        assertEquals("the decrypted configuration", server.data.getJSONObject("configuracao").getJSONObject("fachada").toString(),
                config.getJSONObject("fachada").toString());
    }

    @Test
    public void aRequiredNewerVersionShowsTheUpdateDialogAndStaysOnTheSplash() throws Exception {
        MallServer server = Servers.fresh();
        // A required version above the app's own makes the splash show its update dialog.
        server.data.getJSONObject("configuracao").getJSONObject("android").put("versao_obrigatoria", "99.0.0");
        AppDriver driver = new AppDriver();
        Activity splash = driver.start(AppDriver.launchIntent());

        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 20_000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No screen is started within a second, so the splash stays in front.
        assertFalse(AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 1_000));
    }

    @Test
    public void laterOnTheLocationQuestionGoesOnToHomeAndAsksAgainAtTheNextStart() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        // With location permissions denied, the splash asks about location before going on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Activity splash = driver.start(AppDriver.launchIntent());

        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 20_000));
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative, later, button goes on to home.
        pergunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(driver.follow(splash, 5_000) instanceof DestaquesActivity);

        driver.start(AppDriver.launchIntent());
        // A second launch shows a new dialog, different from the first, so the earlier answer was
        // not remembered.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != pergunta && ShadowDialog.getLatestDialog().isShowing(), 20_000));
    }
}
