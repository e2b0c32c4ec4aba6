/*
 * Handles a tap on one filter chip. If the chip is not the selected one, the previous button is
 * unselected and this chip's button and position become the adapter's selection. In every case the
 * chip's name goes to onCategorySelected and its position to onItemSelected.
 */
package app.menu;

import android.view.View;

public final class FilterOptionClickListener implements View.OnClickListener
{
	public final FilterChipAdapter adapter;
	public final FilterChipAdapter.ChipViewHolder holder;
	public final int position;

	public FilterOptionClickListener(FilterChipAdapter adapter, FilterChipAdapter.ChipViewHolder holder, int position)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public final void onClick(View v)
	{
		if (holder.button != adapter.selectedButton)
		{
			// selectedButton must already be non-null here; onBindViewHolder sets it when position
			// 0 is bound.
			adapter.selectedButton.setSelected(false);
			adapter.selectedButton = holder.button;
			adapter.selectedIndex = position;

			if (!adapter.alwaysSelected)
				adapter.selectedButton.setSelected(true);

			if (adapter.categories == null)
				adapter.onCategorySelected(adapter.items.get(position).name);
			else
				adapter.onCategorySelected(adapter.categories.get(position).nome);

			adapter.onItemSelected(position);
		}
		else
		{
			if (!adapter.alwaysSelected)
				holder.button.setSelected(true);

			if (adapter.categories == null)
				adapter.onCategorySelected(adapter.items.get(position).name);
			else
				adapter.onCategorySelected(adapter.categories.get(position).nome);

			adapter.onItemSelected(position);
		}
	}
}
