/*
 * Picasso callback for an event row image: on success it gives the image view the fundo_imagem
 * background, and on failure a transparent one.
 */
package app.adapters;

import com.squareup.picasso.Callback;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class EventImageCallback implements Callback {
	public final EventListAdapter.EventViewHolder holder;

	public EventImageCallback(EventListAdapter.EventViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onSuccess() {
		holder.imageView.setBackgroundResource(R.color.fundo_imagem);
	}

	@Override
	public final void onError(Exception e) {
		holder.imageView.setBackgroundResource(android.R.color.transparent);
	}
	
}
