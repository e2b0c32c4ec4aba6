/*
 * Lists Espetaculo entries in a ListView. Each row shows a poster, the name, the genre/rating, an
 * optional showing period and a one-line synopsis. Rows are reused via a holder kept in the view
 * tag. The period view's initial visibility, captured when the holder is built, decides whether
 * the period is ever filled. The row at selectedPosition gets the selected background.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.util.DateFormatter;

import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.util.ResourceHelper;
import app.model.Espetaculo;
import app.ui.RalratroApp;

public final class ShowListAdapter extends SelectableBaseAdapter {
	
	public LayoutInflater inflater;
	public List<Espetaculo> shows;
	/**
	 * -1 highlights no row.
	 */
	public int selectedPosition;

	public final class ShowViewHolder {
		public TextView nameView;
		public TextView genreView;
		public TextView synopsisView;
		public TextView periodView;
		public ImageView posterView;
		/**
		 * Records whether the layout inflated the period view as VISIBLE; it is read once because
		 * getView may later hide the view, and reading it at bind time would lose this.
		 */
		public boolean periodEnabled;

		public ShowViewHolder(View view) {
			posterView = (ImageView)view.findViewById(R.id.espetaculo_lista_imagem);
			nameView = (TextView)view.findViewById(R.id.espetaculo_lista_nome);
			genreView = (TextView)view.findViewById(R.id.espetaculo_lista_genero_classificacao);
			periodView = (TextView)view.findViewById(R.id.espetaculo_lista_periodo_exibicao);
			synopsisView = (TextView)view.findViewById(R.id.espetaculo_lista_sinopse);
			periodEnabled = periodView.getVisibility() == View.VISIBLE;
		}
	}

	public ShowListAdapter(FragmentActivity activity, List sections) {
		super(activity);
		shows = sections;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPosition = -1;
	}

	@Override
	public final int getCount() {
		return shows.size();
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final Object getItem(int position) {
		return shows.get(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final ShowViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_espetaculos_celula, null);
			holder = new ShowViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ShowViewHolder)convertView.getTag();
		}

		final Espetaculo item = shows.get(position);

		final Picasso imageLoader = Picasso.get();
		final StringBuilder url = new StringBuilder();
		final Uri uri = ResourceHelper.imageUri(url.append(RalratroApp.getBaseUrl()), item.imagem);

		final RequestCreator request = imageLoader.load(uri);
		// The transparent placeholder replaces the previous poster on a recycled row while the new
		// one loads.
		request.placeholder(android.R.color.transparent);
		request.into(holder.posterView, null);

		holder.nameView.setText(item.nome);
		// Names wrap to at most two lines with an ellipsis at the end; genre and synopsis are cut
		// to one line the same way.
		holder.nameView.setMaxLines(2);
		holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
		holder.genreView.setText(item.getGeneroClassificacao(context));
		holder.genreView.setMaxLines(1);
		holder.genreView.setEllipsize(TextUtils.TruncateAt.END);

		// The period is only filled when the view was visible in the inflated layout, so a layout
		// that starts with it hidden never shows it.
		if (holder.periodEnabled) {
			// A null start date, or one at or before the epoch (getTime() <= 0), counts as missing
			// and hides the period.
			if (item.dataInicio != null && item.dataInicio.getTime() > 0) {
				String period = DateFormatter.formatDate(context, item.dataInicio);
				// The end date is added only when it is present and differs from the start; for
				// example, equal start and end timestamps give just the start date.
				if (item.dataFim != null && item.dataFim.getTime() > 0 &&
						item.dataInicio.getTime() != item.dataFim.getTime()) {
					// periodo_entre_datas is a format string that takes the formatted start and
					// end dates.
					period = context.getString(R.string.periodo_entre_datas,
						period, DateFormatter.formatDate(context, item.dataFim));
				}
				holder.periodView.setText(period);
				holder.periodView.setVisibility(View.VISIBLE);
			} else {
				holder.periodView.setVisibility(View.GONE);
			}
		}

		holder.synopsisView.setText(item.sinopse);
		holder.synopsisView.setMaxLines(1);
		holder.synopsisView.setEllipsize(TextUtils.TruncateAt.END);

		if (selectedPosition == position) {
			applySelectedBackground(convertView);
		} else {
			applyDefaultBackground(convertView);
		}

		return convertView;
	}
	
}
