package adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.adapters.SelectableBaseAdapter;
import app.model.Oferta;
import app.ui.RalratroApp;
import app.util.ResourceHelper;
import app.util.StringUtils;

/**
 * Store offers: first photo, product name, store and price. The row at selectedPosition is
 * highlighted; -1 highlights nothing.
 */
public final class OfferAdapter extends SelectableBaseAdapter {
	public ArrayList<Oferta> items;
	public LayoutInflater inflater;
	public int selectedPosition;

	public OfferAdapter(Context context, ArrayList<Oferta> items) {
		super(context);
		this.items = items != null ? items : new ArrayList<Oferta>();
		this.inflater = LayoutInflater.from(context);
		this.selectedPosition = -1;
	}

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
	public final View getView(int position, View convertView, ViewGroup parent) {
		final OfferViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_ofertas_celula, parent, false);
			holder = new OfferViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (OfferViewHolder) convertView.getTag();
		}

		final Oferta oferta = items.get(position);
		holder.nome.setText(!TextUtils.isEmpty(oferta.nomeProduto) ? oferta.nomeProduto : oferta.nome);

		if (oferta.loja != null && !TextUtils.isEmpty(oferta.loja.nome)) {
			holder.loja.setText(oferta.loja.nome);
			holder.loja.setVisibility(View.VISIBLE);
		} else {
			holder.loja.setVisibility(View.GONE);
		}

		if (oferta.preco != null) {
			holder.preco.setText(StringUtils.formatCurrency(oferta.preco));
			holder.preco.setVisibility(View.VISIBLE);
		} else {
			holder.preco.setVisibility(View.GONE);
		}

		// The first photo of the offer, on the server like the gallery's photos.
		holder.foto.setBackgroundResource(android.R.color.transparent);
		final String foto = oferta.getFotos().isEmpty() ? "" : oferta.getFotos().get(0);
		if (!TextUtils.isEmpty(foto)) {
			final Uri uri = ResourceHelper.imageUri(new StringBuilder().append(RalratroApp.getBaseUrl()), foto);
			Picasso.get().load(uri).fit().centerCrop().into(holder.foto, new Callback() {
				@Override
				public void onSuccess() {
					holder.foto.setBackgroundResource(R.color.fundo_imagem);
				}

				@Override
				public void onError(Exception e) {
					holder.foto.setBackgroundResource(android.R.color.transparent);
				}
			});
		} else {
			Picasso.get().cancelRequest(holder.foto);
			holder.foto.setImageDrawable(null);
		}

		if (position == selectedPosition) {
			applySelectedBackground(convertView);
		} else {
			applyDefaultBackground(convertView);
		}
		return convertView;
	}

	public final class OfferViewHolder {
		public ImageView foto;
		public TextView nome;
		public TextView loja;
		public TextView preco;

		public OfferViewHolder(View view) {
			foto = (ImageView) view.findViewById(R.id.oferta_celula_foto);
			nome = (TextView) view.findViewById(R.id.oferta_celula_nome);
			loja = (TextView) view.findViewById(R.id.oferta_celula_loja);
			preco = (TextView) view.findViewById(R.id.oferta_celula_preco);
		}
	}
}
