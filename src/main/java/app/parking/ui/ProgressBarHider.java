/*
 * Picasso callback that hides a loading spinner once an image request finishes, whether the image
 * loaded or failed.
 */
package app.parking.ui;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public final class ProgressBarHider implements Callback {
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
    public void onError(Exception e) {
        // Hidden on error as well, so a failed load does not leave the spinner showing.
        progressBar.setVisibility(View.GONE);
    }
}
