/*
 * Displays offers through ListaComDestaqueAdapter, which inflates lista_ofertas_celula, keeps an
 * OfferViewHolder as the row's tag and calls mostrar for each row. mostrar sets the name, shows
 * the store and the price only when present, and loads the first photo from the app's base URL
 * through carregarImagem. Unlike the news rows, the photo view stays visible when there is no
 * picture and is only emptied.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.model.Oferta;
import app.ui.RalratroApp;
import app.util.ResourceHelper;
import app.util.StringUtils;

/**
 * Store offers: first photo, product name, store and price. The row at selectedPosition is
 * highlighted; -1 highlights nothing.
 */
public final class OfferAdapter extends ListaComDestaqueAdapter<Oferta, OfferAdapter.OfferViewHolder> {

	public OfferAdapter(Context context, ArrayList<Oferta> items) {
		super(context, items, R.layout.lista_ofertas_celula);
	}

	@Override
	protected final OfferViewHolder criarHolder(View view) {
		return new OfferViewHolder(view);
	}

	@Override
	protected final void mostrar(OfferViewHolder holder, Oferta oferta) {
		// The product name is used when it is non-empty; otherwise the offer's own name is shown.
		holder.nome.setText(!TextUtils.isEmpty(oferta.nomeProduto) ? oferta.nomeProduto : oferta.nome);

		if (oferta.loja != null && !TextUtils.isEmpty(oferta.loja.nome)) {
			holder.loja.setText(oferta.loja.nome);
			holder.loja.setVisibility(View.VISIBLE);
		} else {
			holder.loja.setVisibility(View.GONE);
		}

		if (oferta.preco != null) {
			// The price is formatted as currency by StringUtils.formatCurrency; a null price hides
			// the line instead.
			holder.preco.setText(StringUtils.formatCurrency(oferta.preco));
			holder.preco.setVisibility(View.VISIBLE);
		} else {
			holder.preco.setVisibility(View.GONE);
		}

		// The first photo of the offer, on the server like the gallery's photos.
		holder.foto.setBackgroundResource(android.R.color.transparent);
		// An offer with no photos gets an empty string, which goes to the no-picture branch below.
		final String foto = oferta.getFotos().isEmpty() ? "" : oferta.getFotos().get(0);
		if (!TextUtils.isEmpty(foto)) {
			final Uri uri = ResourceHelper.imageUri(new StringBuilder().append(RalratroApp.getBaseUrl()), foto);
			carregarImagem(Picasso.get().load(uri), holder.foto);
		} else {
			Picasso.get().cancelRequest(holder.foto);
			// Clearing the drawable keeps a recycled row from showing the previous offer's photo.
			holder.foto.setImageDrawable(null);
		}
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
