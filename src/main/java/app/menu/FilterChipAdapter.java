/*
 * Fills a RecyclerView with chip buttons, one for each entry of either a Category list (items) or
 * a Loja list (categories). It tracks one selected chip through selectedIndex and selectedButton.
 * The constructor used decides the source: the first leaves categories null, and whenever
 * categories is non-null it wins over items for the count, the text and the click callbacks.
 * FilterOptionClickListener changes the shared selection and calls the two abstract hooks a
 * subclass supplies.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;

import app.model.Category;
import app.model.Loja;

import java.util.ArrayList;

public abstract class FilterChipAdapter extends RecyclerView.Adapter
{
	public ArrayList<Category> items;
	public ArrayList<Loja> categories;

	/**
	 * Position whose chip counts as selected; the Loja constructor starts it at 0.
	 */
	public int selectedIndex;
	public float density;

	/**
	 * Set by onBindViewHolder for position 0 or selectedIndex while it is still null, and replaced
	 * by FilterOptionClickListener on a tap.
	 */
	public ButtonCustomFont selectedButton;

	// quando true, o clique nao marca o botao como selecionado
	public boolean alwaysSelected;

	public abstract void onItemSelected(int position);

	public abstract void onCategorySelected(String name);

	public FilterChipAdapter(ArrayList<Category> items, float density, int selectedIndex)
	{
		this.items = items;
		this.density = density;
		this.selectedIndex = selectedIndex;
		// Both constructors set this to true, so a tap never marks a chip selected unless a
		// subclass clears it.
		alwaysSelected = true;
	}

	public FilterChipAdapter(ArrayList<Loja> categories, float density)
	{
		selectedIndex = 0;
		this.categories = categories;
		this.density = density;
		alwaysSelected = true;
	}

	@Override
	public final int getItemCount()
	{
		// With the Category constructor, items must be non-null, since categories is then null.
		return categories == null ? items.size() : categories.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position)
	{
		ChipViewHolder chipViewHolder = ((ChipViewHolder) holder);

		ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) chipViewHolder.button.getLayoutParams());

		// Position 0 gets a 10dp left margin in every branch. At density 2.0 that is (int)(20 +
		// 0.5) = 20 px, and at 1.5 it is (int)15.5 = 15 px. The first bind of position 0 also
		// claims selectedButton when none is set, even if selectedIndex is not 0.
		if (position == 0 && selectedButton == null)
		{
			layoutParams.leftMargin = (int) ((10 * density) + 0.5f); // 10dp
			selectedButton = chipViewHolder.button;
		}
		else if (position == selectedIndex && position == 0)
		{
			layoutParams.leftMargin = (int) ((10 * density) + 0.5f); // 10dp
		}
		else if (position == 0)
			layoutParams.leftMargin = (int) ((10 * density) + 0.5f); // 10dp
		else if (position == selectedIndex && selectedButton == null)
		{
			selectedButton = chipViewHolder.button;
			layoutParams.leftMargin = 0;
		}
		else if (position == selectedIndex)
		{
			layoutParams.leftMargin = 0;
		}
		else
		{
			layoutParams.leftMargin = 0;
		}

		if (categories == null)
			chipViewHolder.button.setText((items.get(position).name).toLowerCase());
		else
			chipViewHolder.button.setText((categories.get(position).nome).toLowerCase());

		chipViewHolder.button.setSelected(position == selectedIndex && (chipViewHolder.button.getText().toString().equalsIgnoreCase("todos") || chipViewHolder.button.getText().toString().equalsIgnoreCase("all")));

		chipViewHolder.button.setLayoutParams(layoutParams);

		// A new listener is made on each bind, holding this position and holder.
		chipViewHolder.button.setOnClickListener(new FilterOptionClickListener(this, chipViewHolder, position));
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_button_lista_celula, parent, false);
		return new ChipViewHolder(view);
	}

	public final class ChipViewHolder extends RecyclerView.ViewHolder
	{
		public ButtonCustomFont button;

		public ChipViewHolder(View v)
		{
			super(v);
			button = v.findViewById(R.id.item_button);
		}
	}
}
