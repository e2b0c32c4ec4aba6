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

import app.image.ImageLoader;
import app.image.ImageRequest;
import app.model.Evento;
import app.ui.EmptyHolder;
import app.ui.RalratroApp;

/**
 * List of events with one highlighted position, where -1 means none.
 */
public class EventListAdapter extends SelectableBaseAdapter {
	public LayoutInflater inflater;
	public List<Evento> events;
	public int selectedPosition;

	public final class EventViewHolder {

		public TextView connectorView;
		public TextView startDateView;
		public TextView endDateView;
		public TextView nameView;
		public TextView descriptionView;
		public ImageView imageView;

		public EventViewHolder(View view) {
			connectorView = (TextView) view.findViewById(EmptyHolder.evento_lista_conector);
			startDateView = (TextView) view.findViewById(EmptyHolder.evento_lista_data_inicio);
			endDateView = (TextView) view.findViewById(EmptyHolder.evento_lista_data_fim);
			nameView = (TextView) view.findViewById(R.id.evento_lista_nome);
			descriptionView = (TextView) view.findViewById(EmptyHolder.evento_lista_descricao);
			// The image view is resolved by name at run time. A layout without an "evento_imagem"
			// id makes getIdentifier return 0, which leaves imageView null.
			final int imageViewId = view.getResources().
				getIdentifier("evento_imagem", "id", view.getContext().getPackageName());
			
			if (imageViewId > 0) {
				imageView = (ImageView) view.findViewById(imageViewId);
			}
		}

	}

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
		
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_eventos_celula, null);
			holder = new EventViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder)convertView.getTag();
		}

		final Evento item = events.get(position);

		holder.nameView.setText(item.name);
		holder.descriptionView.setText(item.description);
		holder.descriptionView.setMaxLines(3);

		// A ParseException ends the date step and leaves the remaining date views unchanged for
		// this row.
		try {
			holder.endDateView.setText(DateFormatter.formatDateString(item.startDate, context.getString(R.string.formato_data_evento)));
			final String date = item.getDateLabel();
			// A date label of "?" hides the connector and the second date view, leaving a single
			// date.
			if (date.equals("?")) {
				holder.connectorView.setVisibility(View.GONE);
				holder.startDateView.setVisibility(View.GONE);
			} else {
				holder.connectorView.setVisibility(View.VISIBLE);
				holder.startDateView.setVisibility(View.VISIBLE);
				holder.startDateView.setText(DateFormatter.formatDateString(item.endDate, context.getString(R.string.formato_data_evento)));	
			}
		} catch (ParseException e) {
		}

		// Layouts without an image view skip image loading entirely.
		if (holder.imageView != null) {
			holder.imageView.setBackgroundResource(android.R.color.transparent);

			final ImageLoader imageLoader = ImageLoader.getInstance();
			final StringBuilder url = new StringBuilder();
			final Uri uri = androidx.fragment.app.n_2.d(url.append(RalratroApp.getBaseUrl()), item.imagePath, imageLoader);

			new ImageRequest(imageLoader, uri).into(holder.imageView, new EventImageCallback(holder));
		}

		// Both branches set the background so a recycled row does not keep an old highlight.
		if (selectedPosition == position) {
			applySelectedBackground(convertView);
		} else {
			applyDefaultBackground(convertView);
		}

		return convertView;
	}

}
