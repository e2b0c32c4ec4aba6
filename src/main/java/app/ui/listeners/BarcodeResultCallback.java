/*
 * Bridges a camera ResultCallback to a Task: when a result Task arrives, an ActionCallback with
 * action 2 and the BarcodeActivity is attached, so it runs only if that task succeeds.
 */
package app.ui.listeners;

import br.com.ralratro.zenvanex.BarcodeActivity;

import app.callbacks.ActionCallback;
import camera.ResultCallback;
import com.google.android.gms.tasks.Task;

public final class BarcodeResultCallback implements ResultCallback {
    public final BarcodeActivity activity;

    @Override
    public final void onResult(Task task) {
        task.addOnSuccessListener(new ActionCallback(2, this.activity));
    }

    public BarcodeResultCallback(BarcodeActivity activity) {
        this.activity = activity;
    }
}
