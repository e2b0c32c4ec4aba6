/*
 * Picasso load callback that hides the given progress bar on both success and error, so the
 * spinner disappears however the image load ends.
 */
package app.parking.ui;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public final class ProgressBarHideCallback implements Callback
{
    public final ProgressBar progressBar;

    public ProgressBarHideCallback(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess()
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(Exception e)
    {
        progressBar.setVisibility(View.GONE);
    }
}
