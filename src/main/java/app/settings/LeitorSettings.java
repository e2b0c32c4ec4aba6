package app.settings;

import android.content.Context;

/**
 * Settings of the NF reader (MBLBarcodeActivity), one per process: the optional URL that
 * validates a read code before it is accepted, and the listener told of the accepted code.
 */
public final class LeitorSettings {

    /** Told of the code the reader accepted. */
    public interface Listener {
        void onBarcodeRead(String code);
    }

    private static LeitorSettings instance;

    /** When set, a read code is accepted only after this URL validates it. */
    public String validationUrl;

    public Listener listener;

    public static synchronized LeitorSettings getInstance(Context context) {
        if (instance == null) {
            instance = new LeitorSettings();
        }
        return instance;
    }
}
