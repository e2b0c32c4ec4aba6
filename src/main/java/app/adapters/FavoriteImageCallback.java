/*
 * Picasso callback for a favorites row thumbnail: a successful load gives the thumbnail the
 * fundo_imagem color as background, read through the adapter's context, and a failed load a
 * transparent background.
 */
package app.adapters;

import com.squareup.picasso.Callback;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class FavoriteImageCallback implements Callback {
		public final FavoritesListAdapter adapter;
		public final FavoritesListAdapter.FavoriteViewHolder holder;

		public FavoriteImageCallback(FavoritesListAdapter adapter, FavoritesListAdapter.FavoriteViewHolder holder) {
			this.adapter = adapter;
			this.holder = holder;
		}

		@Override
		public final void onSuccess() {
			holder.thumbView.setBackgroundColor(adapter.context.getResources().getColor(R.color.fundo_imagem));
		}

		@Override
		public final void onError(Exception e) {
			holder.thumbView.setBackgroundResource(android.R.color.transparent);
		}
		
	}
