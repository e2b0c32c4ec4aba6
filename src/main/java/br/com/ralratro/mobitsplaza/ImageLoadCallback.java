/*
 * Picasso callback that hides the given progress bar once the image request ends, on success or on
 * error, so the loading spinner never stays on screen.
 */
package br.com.ralratro.mobitsplaza;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public final class ImageLoadCallback implements Callback {
	public final ProgressBar progressBar;

	public ImageLoadCallback(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public final void onError(Exception e) {
		this.progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onSuccess() {
		this.progressBar.setVisibility(View.GONE);
	}
}
