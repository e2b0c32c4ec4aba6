package camera;

import android.content.Context;

import androidx.appcompat.widget.z_2;

/**
 * Settings used to create a {@link CameraSource}.
 */
public final class CameraConfig {
    /** The runtime application context. */
    public final Context context;

    public final z_2 analyzer;

    /**
     * Not final, unlike the other fields, so it can be changed after construction.
     */
    public int rotation;

    public CameraConfig(Context context, z_2 analyzer, int rotation) {
        this.context = context;
        this.analyzer = analyzer;
        this.rotation = rotation;
    }
}
