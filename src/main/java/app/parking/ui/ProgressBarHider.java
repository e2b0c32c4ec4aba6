package app.parking.ui;

import android.view.View;
import android.widget.ProgressBar;

import images.ImageCallback;

/**
 * Hides the progress bar when an image load reports back, whichever callback arrives.
 */
public final class ProgressBarHider implements ImageCallback {
    public final ProgressBar progressBar;

    public ProgressBarHider(ProgressBar progressBar) {
        super();
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFinish() {
        // Also hides here, so the bar does not stay visible if onSuccess is never called.
        progressBar.setVisibility(View.GONE);
    }
}
