package app.ui.listeners;

import br.com.ralratro.zenvanex.BarcodeActivity;

import app.callbacks.ActionCallback;
import camera.ResultCallback;
import scanner.ResultDispatcher;

/**
 * Forwards every scan result to the activity as ActionCallback action 2. Nothing is inspected
 * here.
 */
public final class BarcodeResultCallback implements ResultCallback {
    public final BarcodeActivity activity;

    @Override
    public final void onResult(ResultDispatcher dispatcher) {
        dispatcher.dispatch(new ActionCallback(2, this.activity));
    }

    public BarcodeResultCallback(BarcodeActivity activity) {
        this.activity = activity;
    }
}
