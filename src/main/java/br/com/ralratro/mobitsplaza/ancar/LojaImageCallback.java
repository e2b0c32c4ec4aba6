/*
 * Picasso callback for the store photo: both outcomes hide the loading spinner, and only a
 * successful load turns the photo area's background white, so a failed load keeps its original
 * background.
 */
package br.com.ralratro.mobitsplaza.ancar;

import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Callback;

final class LojaImageCallback implements Callback
{
	private final ProgressBar bar;
	private final View view;

	LojaImageCallback(ProgressBar bar, View view)
	{
		this.bar = bar;
		this.view = view;
	}

	@Override
	public final void onError(Exception e)
	{
		bar.setVisibility(View.GONE);
	}

	@Override
	public final void onSuccess()
	{
		bar.setVisibility(View.GONE);
		// The photo area is found inside the parent view passed in, not inside the ImageView.
		view.findViewById(R.id.layout_para_foto).setBackgroundColor(Color.WHITE);
	}
}
