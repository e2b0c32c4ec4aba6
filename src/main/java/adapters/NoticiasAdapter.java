package adapters;

import android.content.Context;
import android.text.Html;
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
import app.model.NewsItem;

/**
 * The mall's news: picture, title, date and summary. The row at selectedPosition is highlighted;
 * -1 highlights nothing.
 */
public final class NoticiasAdapter extends SelectableBaseAdapter {
	public ArrayList<NewsItem> items;
	public LayoutInflater inflater;
	public int selectedPosition;

	public NoticiasAdapter(Context context, ArrayList<NewsItem> items) {
		super(context);
		this.items = items != null ? items : new ArrayList<NewsItem>();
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
		final NoticiaViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_noticias_celula, parent, false);
			holder = new NoticiaViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (NoticiaViewHolder) convertView.getTag();
		}

		final NewsItem item = items.get(position);
		holder.titulo.setText(item.titulo);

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
			holder.imagem.setBackgroundResource(android.R.color.transparent);
			Picasso.get().load(item.imagemUrl).fit().centerCrop().into(holder.imagem, new Callback() {
				@Override
				public void onSuccess() {
					holder.imagem.setBackgroundResource(R.color.fundo_imagem);
				}

				@Override
				public void onError(Exception e) {
					holder.imagem.setBackgroundResource(android.R.color.transparent);
				}
			});
		} else {
			Picasso.get().cancelRequest(holder.imagem);
			holder.imagem.setVisibility(View.GONE);
		}

		if (position == selectedPosition) {
			applySelectedBackground(convertView);
		} else {
			applyDefaultBackground(convertView);
		}
		return convertView;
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
