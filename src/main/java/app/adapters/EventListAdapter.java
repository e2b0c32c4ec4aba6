/*
 * Adapts a list of Evento objects to a ListView, reusing row views through a holder stored as the
 * view tag. Each row shows the title, a description capped at three lines, and a start date. When
 * the end date differs, the end date is shown too, joined by a connector. An image is shown when
 * the layout has one. The row at selectedPosition gets the selected background from
 * SelectableBaseAdapter.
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

import app.util.DateFormatter;

import java.text.ParseException;
import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.util.ResourceHelper;
import app.model.Evento;
import app.ui.RalratroApp;

public class EventListAdapter extends SelectableBaseAdapter {
	public LayoutInflater inflater;
	public List<Evento> events;
	/**
	 * Index of the highlighted row; the constructor sets -1, which matches no position, so no row
	 * is highlighted.
	 */
	public int selectedPosition;

	public final class EventViewHolder {

		public TextView connectorView;
		public TextView startDateView;
		public TextView endDateView;
		public TextView nameView;
		public TextView descriptionView;
		public ImageView imageView;

		public EventViewHolder(View view) {
			connectorView = (TextView) view.findViewById(R.id.evento_lista_conector);
			startDateView = (TextView) view.findViewById(R.id.evento_lista_data_inicio);
			endDateView = (TextView) view.findViewById(R.id.evento_lista_data_fim);
			nameView = (TextView) view.findViewById(R.id.evento_lista_nome);
			descriptionView = (TextView) view.findViewById(R.id.evento_lista_descricao);
			// The image view is looked up by resource name at runtime. getIdentifier returns 0
			// when a layout has no evento_imagem, which leaves imageView null, and such rows then
			// skip image loading.
			final int imageViewId = view.getResources().
				getIdentifier("evento_imagem", "id", view.getContext().getPackageName());
			
			if (imageViewId > 0) {
				imageView = (ImageView) view.findViewById(imageViewId);
			}
		}

	}

	/**
	 * The list is raw-typed, and its elements must be Evento because getView reads them as such.
	 */
	public EventListAdapter(FragmentActivity activity, List events) {
		super(activity);
		this.events = events;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPosition = -1;
	}

	@Override
	public final int getCount() {
		return events.size();
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EventViewHolder holder;
		
		// A view without a holder tag is inflated fresh; otherwise its cached holder is reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_eventos_celula, null);
			holder = new EventViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder)convertView.getTag();
		}

		final Evento item = events.get(position);

		holder.nameView.setText(item.titulo);
		holder.descriptionView.setText(item.descricao);
		holder.descriptionView.setMaxLines(3);

		// A ParseException ends the date step, hides the connector and the second date view, and
		// leaves the first date view empty if it could not be formatted.
		holder.startDateView.setText("");
		try {
			holder.startDateView.setText(DateFormatter.formatDate(item.dataInicio, context.getString(R.string.formato_data_evento)));
			// An event without a distinct end date hides the connector and the second date view,
			// leaving a single date.
			if (item.dataFim.isEmpty() || item.dataFim.equals(item.dataInicio)) {
				holder.connectorView.setVisibility(View.GONE);
				holder.endDateView.setVisibility(View.GONE);
			} else {
				holder.connectorView.setVisibility(View.VISIBLE);
				holder.endDateView.setVisibility(View.VISIBLE);
				// The end date uses the same format string as the start date.
				holder.endDateView.setText(DateFormatter.formatDate(item.dataFim, context.getString(R.string.formato_data_evento)));	
			}
		} catch (ParseException e) {
			holder.connectorView.setVisibility(View.GONE);
			holder.endDateView.setVisibility(View.GONE);
		}

		if (holder.imageView != null) {
			// Kept transparent until the image callback runs, so a recycled row shows no
			// background from its previous image.
			holder.imageView.setBackgroundResource(android.R.color.transparent);

			final Picasso imageLoader = Picasso.get();
			final StringBuilder url = new StringBuilder();
			final Uri uri = ResourceHelper.imageUri(url.append(RalratroApp.getBaseUrl()), item.imagem);

			imageLoader.load(uri).into(holder.imageView, new EventImageCallback(holder));
		}

		// The background is set on every bind because a recycled row may still carry the highlight
		// of another position.
		if (selectedPosition == position) {
			applySelectedBackground(convertView);
		} else {
			applyDefaultBackground(convertView);
		}

		return convertView;
	}

}
