package br.com.ralratro.mobitsplaza;

import android.view.View;
import android.widget.ProgressBar;

import image.ImageCallback;

/**
 * Hides the progress bar once the image request ends, whether it failed or succeeded.
 */
public final class ImageLoadCallback implements ImageCallback {
	public final ProgressBar progressBar;

	public ImageLoadCallback(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public final void onError() {
		this.progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onSuccess() {
		this.progressBar.setVisibility(View.GONE);
	}
}
