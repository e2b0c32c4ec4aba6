/*
 * Picasso completion callback for a StoreListAdapter card: once the image load ends, it sets the
 * thumbnail's background to the themed fundo_imagem color on success and to transparent on
 * failure.
 */
package app.adapters;

import com.squareup.picasso.Callback;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class CardImageCallback implements Callback {
		public final StoreListAdapter adapter;
		public final StoreListAdapter.StoreHolder holder;

		public CardImageCallback(StoreListAdapter adapter, StoreListAdapter.StoreHolder holder) {
			this.adapter = adapter;
			this.holder = holder;
		}

		@Override
		public final void onSuccess() {
			holder.thumbImage.setBackgroundColor(adapter.context.getResources().getColor(R.color.fundo_imagem,
				adapter.context.getTheme()));
		}

		@Override
		public final void onError(Exception e) {
			// A transparent background leaves no colored frame around a thumbnail whose image
			// failed to load.
			holder.thumbImage.setBackgroundResource(android.R.color.transparent);
		}
		
	}
