/*
 * Passes the barcodes from a scanning task to the activity. On success the list goes to
 * onBarcodesDetectados. No failure listener is added, so a failed scan reaches the activity
 * through nothing here.
 */
package app.parking.ui;

import br.com.ralratro.frameworkestacionamento.BarcodeActivity;

import camera.ResultCallback;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

public final class BarcodeResultCallback implements ResultCallback<List<Barcode>> {
    public final BarcodeActivity activity;

    public BarcodeResultCallback(final BarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final Task<List<Barcode>> task) {
        final BarcodeActivity activity = this.activity;
        task.addOnSuccessListener(activity::onBarcodesDetectados);
    }
}
