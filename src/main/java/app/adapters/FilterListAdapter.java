/*
 * Shows a checklist of FilterOption entries. Each row has a checkbox that mirrors the option's
 * selecionado flag and a label with a leading icon resolved from the option's resId. The option is
 * stored as the checkbox's tag, so a handler on the checkbox can reach the option and update it.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.List;

import app.model.FilterOption;
import app.util.ResourceHelper;

public final class FilterListAdapter extends SelectableBaseAdapter {
	public LayoutInflater inflater;
	public List<FilterOption> filters;

	public final class FilterViewHolder {
		public CheckBox checkBox;
		public TextView textView;

		public FilterViewHolder(View view) {
			checkBox = (CheckBox)view.findViewById(R.id.filtro_planta_check);
			textView = (TextView)view.findViewById(R.id.filtro_planta_texto);
		}
	}

	public FilterListAdapter(FragmentActivity activity, List arrayList) {
		super(activity);
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filters = arrayList;
	}

	@Override
	public final int getCount() {
		return filters.size();
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public final Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final FilterViewHolder holder;
		
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_filtro_celula, null);
			holder = new FilterViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FilterViewHolder)convertView.getTag();
		}

		final FilterOption item = filters.get(position);

		holder.checkBox.setChecked(item.selecionado);

		// A resId of 0 skips the label and icon; otherwise ResourceHelper maps the id to the text
		// and to a drawable placed on the left.
		if (item.resId != 0) {
			holder.textView.setText(ResourceHelper.label(item.resId));
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.icon(item.resId), 0, 0, 0);
		}

		// Set on every bind because a recycled row would otherwise point at another option.
		holder.checkBox.setTag(item);

		return convertView;
	}

}
