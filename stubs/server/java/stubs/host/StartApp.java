/*
 * The README's start command: starts the replacement server on 127.0.0.1:18080, then the app under
 * Robolectric (AppHost), and stops the server when the app has reached home.
 */
package stubs.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import stubs.server.MallServer;

public final class StartApp {
    public static void main(String[] args) throws Exception {
        MallServer server = new MallServer().start();
        System.out.println("replacement server on http://127.0.0.1:" + MallServer.PORT + "/");
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println("the start failed: " + f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
