package app.logging;

import android.util.Log;

/**
 * Writes the app's diagnostic messages (beacon monitoring and ranging) to the device log.
 */
public final class Logger {

    public static final String TAG = "RalratroApp";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
