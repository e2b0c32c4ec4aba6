package app.parking.ui;

import br.com.ralratro.frameworkestacionamento.BarcodeActivity;

import camera.ResultCallback;
import listeners.TaskListener;
import tasks.Task;

public final class BarcodeResultCallback implements ResultCallback {
    public final BarcodeActivity activity;

    public BarcodeResultCallback(final BarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final Task task) {
        final BarcodeActivity activity = this.activity;
        // Every result task gets its own new TaskListener bound to this activity. None is shared
        // or removed here.
        task.addListener(new TaskListener(2, activity));
    }
}
