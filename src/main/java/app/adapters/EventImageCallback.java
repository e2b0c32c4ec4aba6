package app.adapters;

import app.image.ImageCallback;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Sets the event image background to the image colour on load and to transparent on failure.
 */
public final class EventImageCallback implements ImageCallback {
	public final EventListAdapter.EventViewHolder holder;

	public EventImageCallback(EventListAdapter.EventViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onSuccess() {
		holder.imageView.setBackgroundResource(R.color.fundo_imagem);
	}

	@Override
	public final void onError() {
		holder.imageView.setBackgroundResource(android.R.color.transparent);
	}
	
}
