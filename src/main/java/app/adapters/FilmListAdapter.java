/*
 * Lists Filme entries in a ListView, one row per film with a poster, name, synopsis and
 * genre/rating text. Rows are reused through a holder stored as the view tag, and Picasso loads
 * the poster with a transparent placeholder. Synopsis and genre are filled only when the inflated
 * layout shows them. The row at selectedPosition is highlighted.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.util.ResourceHelper;
import app.model.Filme;
import app.ui.RalratroApp;

public final class FilmListAdapter extends SelectableBaseAdapter {
	public LayoutInflater inflater;
	public List<Filme> films;
	/**
	 * Defaults to -1, which matches no row.
	 */
	public int selectedPosition;

	public final class FilmViewHolder {
		public TextView nameView;
		public TextView genreView;
		public TextView synopsisView;
		public ImageView posterView;

		public FilmViewHolder(View view) {
			posterView = (ImageView)view.findViewById(R.id.filme_lista_imagem);
			nameView = (TextView)view.findViewById(R.id.filme_lista_nome);
			synopsisView = (TextView)view.findViewById(R.id.filme_lista_sinopse);
			genreView = (TextView)view.findViewById(R.id.filme_lista_genero_classificacao);
		}
	}

	/**
	 * Elements must be Filme, since the raw list is read as List<Filme>.
	 */
	public FilmListAdapter(FragmentActivity activity, List sections) {
		super(activity);
		films = sections;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPosition = -1;
	}

	@Override
	public final int getCount() {
		return films.size();
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final Object getItem(int position) {
		return films.get(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final FilmViewHolder holder;

		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_filmes_celula, null);
			holder = new FilmViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FilmViewHolder)convertView.getTag();
		}

		final Filme item = films.get(position);

		final Picasso imageLoader = Picasso.get();
		final StringBuilder url = new StringBuilder();
		final Uri uri = ResourceHelper.imageUri(url.append(RalratroApp.getBaseUrl()), item.imagem);

		final RequestCreator request = imageLoader.load(uri);
		// The transparent placeholder replaces the previous poster on a recycled row while the new
		// one loads.
		request.placeholder(android.R.color.transparent);
		// No callback is given, so the poster view's background is never changed here.
		request.into(holder.posterView, null);

		holder.nameView.setText(item.nome);
		holder.nameView.setMaxLines(3);
		
		// A layout variant that hides the synopsis skips the text entirely; the visibility comes
		// from the inflated layout, not from the data.
		if (holder.synopsisView.getVisibility() != View.GONE) {
			holder.synopsisView.setText(item.sinopse);
			holder.synopsisView.setMaxLines(3);
		}
		
		if (holder.genreView.getVisibility() != View.GONE) {
			// The genre/rating text needs a Context, taken from the base adapter.
			holder.genreView.setText(item.getGeneroClassificacao(context));
		}
		
		if (selectedPosition == position) {
			applySelectedBackground(convertView);
		} else {
			applyDefaultBackground(convertView);
		}

		return convertView;
	}
	
}
