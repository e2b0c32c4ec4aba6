/*
 * Shows a theatre show passed as a Parcelable argument and leaves every outward action to the host
 * activity. onCreate reads the show, onAttach binds the listener, and onCreateView inflates the
 * layout and hands it to preencherTelaComEspetaculo, so both fields must be set before the view is
 * built. compartilhar is called from outside and reuses the same show for its analytics event and
 * its share text.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Espetaculo;

/**
 * Theatre-show details from the "espetaculo" argument. Buying tickets and the show's own site are
 * handed to the host through EspetaculoFragmentListener.
 */
public class EspetaculoFragment extends RalratroPlazaFragment
{
	public Espetaculo espetaculo;
	public EspetaculoFragmentListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The host always passes the show; a missing argument fails when the view is filled.
		espetaculo = getArguments().getParcelable("espetaculo");
	}

	/**
	 * The host activity must implement EspetaculoFragmentListener; otherwise the
	 * ClassCastException is thrown again with the host's name, so the fragment fails when attached
	 * rather than on the first button tap.
	 */
	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		try
		{
			mListener = (EspetaculoFragmentListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " deve implementar EspetaculoFragmentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return preencherTelaComEspetaculo(inflater.inflate(R.layout.espetaculo_frag, container, false));
	}

	/**
	 * Fills the given view and returns that same view, which lets onCreateView inflate and fill in
	 * one expression.
	 */
	public View preencherTelaComEspetaculo(View view)
	{
		TextView nome = (TextView) view.findViewById(R.id.espetaculo_nome);
		// An empty or null name shows the indisponivel text instead of a blank, and the synopsis
		// below does the same.
		if (!TextUtils.isEmpty(espetaculo.nome)) nome.setText(espetaculo.nome);
		else nome.setText(R.string.indisponivel);

		TextView sinopse = (TextView) view.findViewById(R.id.espetaculo_sinopse);
		if (!TextUtils.isEmpty(espetaculo.sinopse)) sinopse.setText(espetaculo.sinopse);
		else sinopse.setText(R.string.indisponivel);

		// The ticket button shows only when the ticket site resource is set.
		if (!TextUtils.isEmpty(getString(R.string.url_ingresso_teatro_ponto_com)))
		{
			Button ingresso = (Button) view.findViewById(R.id.espetaculo_bt_ingresso);
			ingresso.setVisibility(View.VISIBLE);
			ingresso.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mListener.abrirSiteIngresso();
				}
			});
		}

		// The site button stays hidden unless the show has its own URL; a click hands that URL to
		// the host.
		if (!TextUtils.isEmpty(espetaculo.urlSite))
		{
			Button site = (Button) view.findViewById(R.id.espetaculo_bt_site);
			site.setVisibility(View.VISIBLE);
			site.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mListener.abrirLinkExterno(espetaculo.urlSite);
				}
			});
		}
		return view;
	}

	/**
	 * Shares the show's name with its share link, its site, or the mall's theatre page, in that
	 * order.
	 */
	public void compartilhar()
	{
		String link;
		if (!TextUtils.isEmpty(espetaculo.urlCompartilhamento))
			link = espetaculo.urlCompartilhamento;
		else if (!TextUtils.isEmpty(espetaculo.urlSite))
			link = espetaculo.urlSite;
		else
			link = getString(R.string.url_shopping);

		Bundle data = new Bundle();
		// Each analytics value goes through truncarFirebase before the event is logged.
		data.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
		data.putString("item_nome", truncarFirebase(espetaculo.nome));
		data.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
		getmFirebaseAnalytics().logEvent("compartilhar", data);

		// The shared text is the name, a dash, the now-showing phrase with the mall's full name,
		// the app hashtag and the chosen link, each separated by a space.
		String texto = String.format("%s - %s %s %s", espetaculo.nome,
				getString(R.string.espetaculo_em_cartaz_no, getString(R.string.nome_extenso_shopping)),
				getString(R.string.hashtagappshopping), link);
		compartilhar(espetaculo.nome, texto);
	}

	public interface EspetaculoFragmentListener
	{
		void abrirSiteIngresso();

		void abrirLinkExterno(String url);
	}
}
