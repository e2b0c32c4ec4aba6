/*
 * Shows ItemBusca entries grouped in ModalitySection sections, using SectionListAdapter to
 * interleave section header rows with item rows. Headers are TextViews showing the section title;
 * items show a title and, when present, a subtitle.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;
import java.util.List;

import app.model.ItemBusca;
import app.model.ModalitySection;

public final class ModalityListAdapter extends SectionListAdapter {
	public LayoutInflater inflater;
	public List<ModalitySection> sections;

	/**
	 * The raw ArrayList must hold ModalitySection elements.
	 */
	public ModalityListAdapter(Context context, ArrayList modalitySections) {
		super(context);
		inflater = LayoutInflater.from(context);
		sections = modalitySections;
	}

	public final class ItemViewHolder {
		public TextView nameView;
		public TextView subtitleView;

		/**
		 * Caches the two text views of the cell so that rebinding avoids repeated lookups.
		 */
		public ItemViewHolder(View view) {
			nameView = (TextView)view.findViewById(R.id.busca_celula_titulo);
			subtitleView = (TextView)view.findViewById(R.id.busca_celula_subtitulo);
		}
	}

	@Override
	public final int getChildCount(int section) {
		return sections.get(section).items.size();
	}

	@Override
	public final Object getChild(int section, int position) {
		return sections.get(section).items.get(position);
	}
	
	@Override
	public final void onChildClick() {
		// Nao implementado
	}
	
	@Override
	public final int getSectionCount() {
		return sections.size();
	}

	@Override
	public final View getChildView(int section, int position, View convertView) {
		final ItemViewHolder holder;
		final ModalitySection section1 = sections.get(section);

		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_busca_celula, null);
			holder = new ItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder)convertView.getTag();
		}

		final ItemBusca item = section1.items.get(position);
		holder.nameView.setText(item.titulo);

		// A subtitle equal to the text "null" in any letter case, such as "NULL", counts as absent
		// and hides the view; subtitulo itself must be non-null.
		if (!item.subtitulo.equalsIgnoreCase("null")) {
			holder.subtitleView.setText(item.subtitulo);
			holder.subtitleView.setVisibility(View.VISIBLE);
		} else {
			holder.subtitleView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public final View getSectionView(int section, View convertView) {
		// Header views have their own view type in SectionListAdapter, so a recycled convertView
		// here is a header TextView; null means one must be inflated.
		TextView textView = (TextView)convertView;

		if (textView == null) {
			textView = (TextView)inflater.inflate(R.layout.lista_secao, null);
		}

		textView.setText(sections.get(section).title);
		return textView;
	}
	
}
