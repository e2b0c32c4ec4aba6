/*
 * The host's side of a run (not a test): under Robolectric, starts the app from its manifest's
 * launcher, follows it to the home screen against the replacement server, prints each screen
 * reached and writes a PNG of each under target/screens/. StartApp runs it.
 */
package stubs.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        // the replacement server, unless StartApp already started it
        stubs.server.MallServer server = null;
        try (java.net.Socket probe = new java.net.Socket("127.0.0.1", stubs.server.MallServer.PORT)) {
            System.out.println("replacement server already running");
        } catch (java.io.IOException notRunning) {
            server = new stubs.server.MallServer().start();
        }
        AppDriver driver = new AppDriver();
        Class<?> home = Class.forName("br.com.ralratro.mobitsplaza.ancar.DestaquesActivity");
        Activity last = driver.startAppUntil(home, 60_000);
        AppDriver.waitFor(() -> false, 2_000);
        int n = 0;
        for (Activity screen : driver.screens) {
            String name = String.format("target/screens/%02d-%s.png", ++n, screen.getClass().getSimpleName());
            AppDriver.picture(screen, name);
            System.out.println("screen " + n + ": " + screen.getClass().getName() + " -> " + name);
        }
        System.out.println(home.isInstance(last) ? "home reached" : "stopped at " + last.getClass().getName());
        if (server != null) server.stop();
    }
}
