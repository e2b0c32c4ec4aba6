/*
 * Renders one Filme, taken from the "filme" argument, into filme_frag. Each text field falls back
 * to the indisponivel string, or its view is hidden when empty. The trailer thumbnail is loaded
 * with Picasso and becomes visible through TrailerImageCallback. Ticket purchases go to the host
 * through FilmeFragmentListener, and compartilhar builds the share text and logs a "compartilhar"
 * analytics event.
 */
package br.com.ralratro.mobitsplaza;

import analytics.AnalyticsTracker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Picasso;

import app.model.Filme;

public class FilmeFragment extends RalratroPlazaFragment
{
	public Filme filme;
	public FilmeFragmentListener mListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle arguments = getArguments();
		// The film is required; every fill step reads its fields without a null check on filme.
		filme = arguments.getParcelable("filme");
		arguments.getInt("posicao", -1);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return preencherTelaComFilme(inflater.inflate(R.layout.filme_frag, container, false));
	}

	@Override
	public void onAttach(Context activity) 
	{
		super.onAttach(activity);
		try
		{
			// The host activity must implement FilmeFragmentListener; the ticket button calls it
			// directly.
			mListener = (FilmeFragmentListener) activity;
		} 
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " deve implementar FuncoesFilmeListener");
		}
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The screen is reported to analytics on every resume.
		AnalyticsTracker.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_filme));
	}
	
	public void preencherPaisDoFilme(View view)
	{
		TextView filmePais = (TextView) view.findViewById(R.id.filme_pais);
		// The country view may be missing from the layout, so its lookup is null-checked before
		// use.
		if(filmePais != null)
		{
			if(!TextUtils.isEmpty(filme.pais))
			{
				filmePais.setText(filme.pais);
			}
			else
			{
				filmePais.setText(R.string.indisponivel);
			}
		}
	}

	public View preencherTelaComFilme(View view)
	{
		ImageView imgTrailer = (ImageView) view.findViewById(R.id.imagem_principal_trailer_filme);
		GradientDrawable drawableImg = new GradientDrawable();
		drawableImg.setColor(Color.BLACK);
		
		if(!TextUtils.isEmpty(filme.idTrailer))
		{
			String trailerURL = "https://img.youtube.com/vi/".concat(filme.idTrailer).concat("/sddefault.jpg");
			Picasso.get().load(trailerURL).into(imgTrailer, new TrailerImageCallback(imgTrailer));
		}
		else
		{
			imgTrailer.setVisibility(View.GONE);
		}
		// The name view, unlike the country and original-name views, is assumed present in the
		// layout.
		if(!TextUtils.isEmpty(filme.nome)) ((TextView) view.findViewById(R.id.filme_nome)).setText(filme.nome);
		else ((TextView) view.findViewById(R.id.filme_nome)).setText(R.string.indisponivel);
		
		TextView nomeOriginal = (TextView) view.findViewById(R.id.filme_nome_original);
		if(nomeOriginal != null)
		{
			// An empty original name hides its view instead of showing the unavailable text.
			if(!TextUtils.isEmpty(filme.nomeOriginal))
			{
				nomeOriginal.setText(filme.nomeOriginal);
			}
			else
			{
				nomeOriginal.setVisibility(View.GONE);
			}
		}
		
		String genero =  filme.getGeneroClassificacao(getActivity());
		TextView generoClassificao = (TextView) view.findViewById(R.id.filme_genero_classificacao);
		generoClassificao.setText(genero);
		// Text is set first and the view hidden when the genre is empty, so no blank line remains.
		if(TextUtils.isEmpty(genero))
		{
			generoClassificao.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(filme.horarios)) ((TextView) view.findViewById(R.id.filme_horario)).setText(filme.horarios);
		else ((TextView) view.findViewById(R.id.filme_horario)).setText(R.string.indisponivel);
		
		String url = getString(R.string.url_ingresso_ponto_com);
		// The ticket button is shown only when the ticket URL resource is non-empty; a click calls
		// the host's comprarIngresso.
		if(!TextUtils.isEmpty(url))
		{
			Button comprarIngresso = (Button) view.findViewById(R.id.filme_bt_ingresso);
			comprarIngresso.setVisibility(View.VISIBLE);
			comprarIngresso.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mListener.comprarIngresso();
					
				}
			});
		}
		
		if(!TextUtils.isEmpty(filme.sinopse)) ((TextView) view.findViewById(R.id.filme_sinopse)).setText(filme.sinopse);
		else ((TextView) view.findViewById(R.id.filme_sinopse)).setText(R.string.indisponivel);
		
		if(!TextUtils.isEmpty(filme.elenco)) ((TextView) view.findViewById(R.id.filme_elenco)).setText(filme.elenco);
		else ((TextView) view.findViewById(R.id.filme_elenco)).setText(R.string.indisponivel);
		
		if(!TextUtils.isEmpty(filme.direcao)) ((TextView) view.findViewById(R.id.filme_direcao)).setText(filme.direcao);
		else ((TextView) view.findViewById(R.id.filme_direcao)).setText(R.string.indisponivel);
		
		preencherPaisDoFilme(view);

		// A duration of 0 counts as unknown; for example, 120 is inserted as "120" into the
		// duracao_min string.
		if(filme.duracao != 0) ((TextView) view.findViewById(R.id.filme_duracao)).
			setText(getString(R.string.duracao_min, String.valueOf(filme.duracao)));
		else ((TextView) view.findViewById(R.id.filme_duracao)).setText(R.string.indisponivel);
		
		return view;
	}
	
	@SuppressWarnings("deprecation")
	public void compartilhar()
	{
		escolherCompartilhamento();
	}
	
	@SuppressWarnings("deprecation")
	private void escolherCompartilhamento()
	{
		String textoCompartilhar;
		String em_cartaz = getString(R.string.filme_em_cartaz_no, getString(R.string.nome_extenso_shopping));
		String link_imagem = filme.urlCompartilhamento;
		String link_para_compartilhar = "";
		
		//Define qual link vai ser compartilhado
		if(link_imagem == null)
		{
			if(!filme.urlSite.equalsIgnoreCase(""))
				link_para_compartilhar = filme.urlSite;
			else
				link_para_compartilhar = getString(R.string.url_shopping) + "/cinema";
		}
		else
			link_para_compartilhar = link_imagem;
		
		Bundle data = new Bundle();
		data.putString("categoria", truncarFirebase(getString(R.string.ga_filme)));
		data.putString("item_nome", truncarFirebase(filme.nome));
		data.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
		getmFirebaseAnalytics().logEvent("compartilhar", data);

		//Monta o texto para compartilhar
		textoCompartilhar = String.format("%s - %s %s %s"
    						, filme.nome, em_cartaz, getString(R.string.hashtagappshopping), link_para_compartilhar);

		compartilhar(filme.nome, textoCompartilhar);
	}
	
	public interface FilmeFragmentListener
	{
		public void comprarIngresso();
	}
}
