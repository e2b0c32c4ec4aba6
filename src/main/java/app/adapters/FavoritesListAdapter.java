/*
 * Shows stores (Loja) grouped into FavoriteSection entries, relying on SectionListAdapter's flat
 * indexing of headers and rows. Headers are TextViews showing the section title. Rows show the
 * store name, a thumbnail loaded by Picasso, and a frame chosen by the alimentacao flag. The store
 * held in selectedItem, matched with equals, gets the selected background.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.util.ResourceHelper;
import app.model.Loja;
import app.session.FavoriteSection;
import app.ui.RalratroApp;

public class FavoritesListAdapter extends SectionListAdapter {
	public LayoutInflater inflater;
	public List<FavoriteSection> favorites;
	/**
	 * The store to highlight; null highlights none.
	 */
	public Loja selectedItem;

	public final class FavoriteViewHolder {
		public TextView titleView;
		public ImageView thumbView;
		public ImageView backgroundThumbView;

		public FavoriteViewHolder(View view) {
			titleView = (TextView)view.findViewById(android.R.id.text1);
			thumbView = (ImageView)view.findViewById(R.id.lista_lojas_img_thumb);
			backgroundThumbView = (ImageView)view.findViewById(R.id.lista_lojas_bkg_thumb);
		}
	}

	public FavoritesListAdapter(Context context, List<FavoriteSection> sections) {
		super(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		favorites = sections;
		selectedItem = null;
	}

	@Override
	public final int getChildCount(int section) {
		return favorites.get(section).items.size();
	}

	@Override
	public final Object getChild(int section, int position) {
		return favorites.get(section).items.get(position);
	}
	
	@Override
	public final void onChildClick() {
		// Nao implementado
	}
	
	@Override
	public final int getSectionCount() {
		return favorites.size();
	}

	@Override
	public View getChildView(int section, int position, View convertView) {
		final FavoriteViewHolder holder;
		final FavoriteSection section1 = favorites.get(section);

		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_favoritos_celula, null);
			holder = new FavoriteViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FavoriteViewHolder)convertView.getTag();
		}

		final Loja item = section1.items.get(position);
		// Cleared before loading so a recycled row shows no background left from its previous
		// image.
		holder.thumbView.setBackgroundResource(android.R.color.transparent);

		// Stores flagged alimentacao get their own frame and all others the store frame; both
		// branches set the frame, so recycled rows are always overwritten.
		if (item.alimentacao) {
			holder.backgroundThumbView.setImageResource(R.drawable.moldura_foto_alimentacao);
		} else {
			holder.backgroundThumbView.setImageResource(R.drawable.moldura_foto_loja);
		}

		final Picasso imageLoader = Picasso.get();
		final StringBuilder url = new StringBuilder();
		final Uri uri = ResourceHelper.imageUri(url.append(RalratroApp.getBaseUrl()), item.imagem);

		imageLoader.load(uri).into(holder.thumbView, new FavoriteImageCallback(this, holder));

		holder.titleView.setText(item.nome);

		// Matching uses equals rather than position, so the same store is highlighted wherever it
		// appears.
		if (selectedItem != null && selectedItem.equals(item)) {
			applySelectedBackground(convertView);
		} else {
			applyDefaultBackground(convertView);
		}

		return convertView;
	}

	@Override
	public final View getSectionView(int section, View convertView) {
		// The cast relies on SectionListAdapter giving headers their own view type (0), so any
		// recycled view passed here is a header TextView; null means a new header must be
		// inflated.
		TextView textView = (TextView)convertView;

		if (textView == null) {
			textView = (TextView)inflater.inflate(R.layout.lista_secao, null);
		}

		textView.setText(favorites.get(section).title);
		return textView;
	}
	
}
