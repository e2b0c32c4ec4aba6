/*
 * Feeds a sectioned list from a list of BenefitCategory. Section counts, child counts and children
 * are read straight from each category's benefits list. getSectionView builds the header rows and
 * getChildView builds the benefit rows, reusing convertView when one is given. A benefit row keeps
 * its views in a BenefitViewHolder stored as the view's tag. The description and the image are set
 * or hidden on every bind, so a recycled row carries nothing over from the benefit it showed
 * before.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.adapters.SectionListAdapter;
import app.model.Benefit;
import app.session.BenefitCategory;
import app.ui.RalratroApp;
import app.util.ResourceHelper;

/**
 * Loyalty benefits grouped by category: a header per category, then its benefits (image, title,
 * description).
 */
public final class BenefitsAdapter extends SectionListAdapter {
	public ArrayList<BenefitCategory> categories;
	public LayoutInflater inflater;

	public BenefitsAdapter(Context context, ArrayList<BenefitCategory> categories) {
		super(context);
		// A null list becomes an empty one, so getSectionCount returns 0 instead of failing.
		this.categories = categories != null ? categories : new ArrayList<BenefitCategory>();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getSectionCount() {
		return categories.size();
	}

	@Override
	public final int getChildCount(int section) {
		// section must lie in 0..getSectionCount()-1, and the count is that category's benefits
		// list size.
		return categories.get(section).benefits.size();
	}

	@Override
	public final Object getChild(int section, int position) {
		return categories.get(section).benefits.get(position);
	}

	/**
	 * Taps on a benefit row do nothing here.
	 */
	@Override
	public final void onChildClick() {
	}

	@Override
	public final View getChildView(int section, int position, View convertView) {
		final BenefitViewHolder holder;
		// A view without a tag was not built by this method, so it is inflated again rather than
		// cast to the holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_beneficios_celula, null);
			holder = new BenefitViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BenefitViewHolder) convertView.getTag();
		}

		final Benefit benefit = categories.get(section).benefits.get(position);
		holder.titulo.setText(benefit.titulo);

		if (!TextUtils.isEmpty(benefit.descricao)) {
			holder.descricao.setText(benefit.descricao);
			holder.descricao.setVisibility(View.VISIBLE);
		} else {
			holder.descricao.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(benefit.imagem)) {
			// The image address is built from the app's base URL plus the benefit's image path.
			final Uri uri = ResourceHelper.imageUri(new StringBuilder().append(RalratroApp.getBaseUrl()), benefit.imagem);
			Picasso.get().load(uri).fit().centerInside().into(holder.imagem);
			holder.imagem.setVisibility(View.VISIBLE);
		} else {
			// Cancelling stops a load started for an earlier benefit on this recycled row from
			// filling the hidden ImageView later.
			Picasso.get().cancelRequest(holder.imagem);
			holder.imagem.setVisibility(View.GONE);
		}

		applyDefaultBackground(convertView);
		return convertView;
	}

	@Override
	public final View getSectionView(int section, View convertView) {
		// Header rows are view type 0, so a recycled header is always the lista_secao TextView.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) inflater.inflate(R.layout.lista_secao, null);
		}
		// The header text is the category's name.
		textView.setText(categories.get(section).category);
		return textView;
	}

	public final class BenefitViewHolder {
		public ImageView imagem;
		public TextView titulo;
		public TextView descricao;

		public BenefitViewHolder(View view) {
			imagem = (ImageView) view.findViewById(R.id.beneficio_celula_imagem);
			titulo = (TextView) view.findViewById(R.id.beneficio_celula_titulo);
			descricao = (TextView) view.findViewById(R.id.beneficio_celula_descricao);
		}
	}
}
