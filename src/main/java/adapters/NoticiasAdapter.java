/*
 * Displays news items through ListaComDestaqueAdapter. The base adapter inflates
 * lista_noticias_celula, keeps a NoticiaViewHolder as the row's tag, and calls mostrar for each
 * row. mostrar sets the title, and shows or hides the date, summary and picture depending on
 * whether each has content. The picture is loaded through carregarImagem, which sets the image
 * background after a load succeeds.
 */
package adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.model.NewsItem;

/**
 * The mall's news: picture, title, date and summary. The row at selectedPosition is highlighted;
 * -1 highlights nothing.
 */
public final class NoticiasAdapter extends ListaComDestaqueAdapter<NewsItem, NoticiasAdapter.NoticiaViewHolder> {

	public NoticiasAdapter(Context context, ArrayList<NewsItem> items) {
		super(context, items, R.layout.lista_noticias_celula);
	}

	@Override
	protected final NoticiaViewHolder criarHolder(View view) {
		return new NoticiaViewHolder(view);
	}

	@Override
	protected final void mostrar(NoticiaViewHolder holder, NewsItem item) {
		holder.titulo.setText(item.titulo);

		// An empty formatted date hides the date line instead of leaving a blank gap.
		final String data = item.formatarData(context);
		holder.data.setText(data);
		holder.data.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);

		// The feed's summary may carry HTML; only its text is shown.
		final String resumo = TextUtils.isEmpty(item.resumo) ? ""
				: Html.fromHtml(item.resumo, Html.FROM_HTML_MODE_COMPACT).toString().trim();
		holder.resumo.setText(resumo);
		holder.resumo.setVisibility(resumo.isEmpty() ? View.GONE : View.VISIBLE);

		// The feed's picture address is absolute; a news item without one shows no picture.
		if (!TextUtils.isEmpty(item.imagemUrl)) {
			holder.imagem.setVisibility(View.VISIBLE);
			// The background is cleared before the load so a recycled row does not show the image
			// background until carregarImagem's success callback sets it again.
			holder.imagem.setBackgroundResource(android.R.color.transparent);
			carregarImagem(Picasso.get().load(item.imagemUrl), holder.imagem);
		} else {
			// Cancelling stops an earlier item's picture from arriving in the hidden view.
			Picasso.get().cancelRequest(holder.imagem);
			holder.imagem.setVisibility(View.GONE);
		}
	}

	public final class NoticiaViewHolder {
		public ImageView imagem;
		public TextView titulo;
		public TextView data;
		public TextView resumo;

		public NoticiaViewHolder(View view) {
			imagem = (ImageView) view.findViewById(R.id.noticia_celula_imagem);
			titulo = (TextView) view.findViewById(R.id.noticia_celula_titulo);
			data = (TextView) view.findViewById(R.id.noticia_celula_data);
			resumo = (TextView) view.findViewById(R.id.noticia_celula_resumo);
		}
	}
}
