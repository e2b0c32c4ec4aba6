package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.ui.RalratroApp;
import com.squareup.picasso.Picasso;
import app.model.Evento;
import app.util.ResourceHelper;

/**
 * Event details from the "evento" argument: image, name, date header and description. A flavour
 * subclass (ancar.EventoFragment) formats the date header its own way.
 */
public class EventoFragment extends RalratroPlazaFragment
{
	public Evento evento;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// EventoActivity always passes the event.
		evento = getArguments().getParcelable("evento");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.evento_frag, container, false);

		ImageView imagem = (ImageView) view.findViewById(R.id.evento_imagem);
		if (!TextUtils.isEmpty(evento.imagem))
			Picasso.get().load(ResourceHelper.imageUri(new StringBuilder(RalratroApp.getBaseUrl()), evento.imagem)).into(imagem);
		else
			imagem.setVisibility(View.GONE);

		TextView nome = (TextView) view.findViewById(R.id.evento_nome);
		nome.setText(!TextUtils.isEmpty(evento.titulo) ? evento.titulo : getString(R.string.indisponivel));

		preencherCabecalho(view);

		// The description is HTML from the server; its links open in the browser.
		TextView descricao = (TextView) view.findViewById(R.id.evento_descricao);
		if (!TextUtils.isEmpty(evento.descricao)) {
			descricao.setText(Html.fromHtml(evento.descricao, Html.FROM_HTML_MODE_LEGACY));
			descricao.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			descricao.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Fills the date line with the event's day or period; an event without dates hides it.
	 * Subclasses format it their own way.
	 */
	public void preencherCabecalho(View v)
	{
		TextView data = (TextView) v.findViewById(R.id.evento_data);
		String periodo = evento.getDateLabel();
		if (!TextUtils.isEmpty(periodo))
			data.setText(periodo);
		else
			data.setVisibility(View.GONE);
	}
}
