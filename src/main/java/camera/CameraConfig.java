package camera;

import android.content.Context;


/**
 * Settings used to create a {@link CameraSource}.
 */
public final class CameraConfig {
    /** The runtime application context. */
    public final Context context;

    /** The barcode detector and the callback that gets its results. */
    public final ScanDetector analyzer;

    /**
     * Lens facing of the camera to open (1 = back, 0 = front, as in CameraSelector). Not final,
     * unlike the other fields, so it can be changed after construction.
     */
    public int rotation;

    public CameraConfig(Context context, ScanDetector analyzer, int rotation) {
        this.context = context;
        this.analyzer = analyzer;
        this.rotation = rotation;
    }
}
