package camera;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

/**
 * The detector a {@link CameraSource} runs on every analysed frame, and the callback that gets
 * each frame's detection task.
 */
public final class ScanDetector {
    public final BarcodeScanner detector;

    public final ResultCallback<List<Barcode>> callback;

    public ScanDetector(BarcodeScanner detector, ResultCallback<List<Barcode>> callback) {
        this.detector = detector;
        this.callback = callback;
    }

    /**
     * Hands the task to the callback. Listeners the callback adds run when the detector finishes.
     */
    public void deliver(Task<List<Barcode>> task) {
        callback.onResult(task);
    }
}
