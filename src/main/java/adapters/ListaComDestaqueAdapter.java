package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.adapters.SelectableBaseAdapter;

/**
 * Rows of one layout over a list of items, each row's views kept in a holder (H) as its tag; the
 * subclass makes the holder and shows an item in it. The row at selectedPosition is highlighted;
 * -1 highlights nothing.
 */
public abstract class ListaComDestaqueAdapter<T, H> extends SelectableBaseAdapter {
	public ArrayList<T> items;
	public LayoutInflater inflater;
	public int selectedPosition;
	private final int layout;

	public ListaComDestaqueAdapter(Context context, ArrayList<T> items, int layout) {
		super(context);
		this.items = items != null ? items : new ArrayList<T>();
		this.inflater = LayoutInflater.from(context);
		this.selectedPosition = -1;
		this.layout = layout;
	}

	/** The holder of a newly inflated row. */
	protected abstract H criarHolder(View view);

	/** Shows the item in the row's holder. */
	protected abstract void mostrar(H holder, T item);

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final View getView(int position, View convertView, ViewGroup parent) {
		final H holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(layout, parent, false);
			holder = criarHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (H) convertView.getTag();
		}

		mostrar(holder, items.get(position));

		if (position == selectedPosition) {
			applySelectedBackground(convertView);
		} else {
			applyDefaultBackground(convertView);
		}
		return convertView;
	}

	/** Loads the picture into the view, cropped to fit; the image background shows once it is loaded. */
	protected static void carregarImagem(RequestCreator imagem, final ImageView view) {
		imagem.fit().centerCrop().into(view, new Callback() {
			@Override
			public void onSuccess() {
				view.setBackgroundResource(R.color.fundo_imagem);
			}

			@Override
			public void onError(Exception e) {
				view.setBackgroundResource(android.R.color.transparent);
			}
		});
	}
}
