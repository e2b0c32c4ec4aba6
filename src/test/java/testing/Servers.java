package testing;

import stubs.server.MallServer;

/**
 * The replacement server for tests: one on the app's fixed port, its data seeded anew for each
 * test. The running one is kept in the system properties, since each Robolectric sandbox loads
 * this class again.
 */
public final class Servers {
    private static final String KEY = "testing.Servers.running";

    private Servers() {
    }

    public static synchronized MallServer fresh() throws Exception {
        Object running = System.getProperties().get(KEY);
        if (running != null) running.getClass().getMethod("stop").invoke(running);
        MallServer server = new MallServer().start();
        System.getProperties().put(KEY, server);
        return server;
    }
}
