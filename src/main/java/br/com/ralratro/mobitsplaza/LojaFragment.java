package br.com.ralratro.mobitsplaza;

import app.database.EntityLoader;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import com.google.android.material.snackbar.Snackbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import analytics.AnalyticsTracker;

import app.model.Loja;
import app.model.Promocao;
import app.ui.RalratroApp;
import app.ui.listeners.PromocaoClickListener;

/**
 * Details of one store (argument "loja"): photo, name, place, description, contacts and the
 * shortcuts to its showcase/menu, coupons and its place on the mall map. The host activity
 * implements LojaFragmentListener and opens the other screens.
 */
public class LojaFragment extends RalratroPlazaFragment {

	public Loja loja;
	/** Screen type for analytics; a flavour may set another one (e.g. table booking list). */
	public String tipo_loja;
	public LojaFragmentListener mListener;

	/** Set on onStop, so only a return from background tells the listener the screen came back. */
	private boolean foiParaBackground;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (LojaFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar LojaFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loja = getArguments().getParcelable("loja");
		tipo_loja = getString(R.string.ga_loja);
		foiParaBackground = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loja_frag, container, false);
		return preencherTelaComLoja(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(getActivity(), tipo_loja + " - " + loja.nome);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (foiParaBackground) {
			mListener.onFragmentStarted();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		foiParaBackground = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mListener.onFragmentDestroyed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Fills every section from loja; returns the filled view. */
	public View preencherTelaComLoja(View view) {
		inicializarImagem(view);

		((TextView) view.findViewById(R.id.loja_frag_nome)).setText(loja.nome);

		TextView localizacao = view.findViewById(R.id.loja_frag_localizacao);
		if (!TextUtils.isEmpty(loja.luc)) {
			localizacao.setText(loja.luc);
		} else {
			localizacao.setVisibility(View.GONE);
		}

		TextView descricao = view.findViewById(R.id.loja_frag_descricao);
		if (!TextUtils.isEmpty(loja.descricao)) {
			descricao.setText(loja.descricao);
		} else {
			descricao.setVisibility(View.GONE);
		}

		inicializarContatos(view);
		inicializarVitrine(view);
		inicializarFavorito(view);

		Button btCupons = view.findViewById(R.id.loja_frag_bt_cupons);
		if (loja.temCupom && RalratroApp.isCouponEnabled()) {
			btCupons.setVisibility(View.VISIBLE);
			btCupons.setOnClickListener(v -> mListener.openCupons(loja));
		}

		Button btPlanta = view.findViewById(R.id.loja_frag_bt_planta);
		if (loja.latitude != 0.0F && loja.longitude != 0.0F) {
			btPlanta.setVisibility(View.VISIBLE);
			btPlanta.setOnClickListener(v -> mListener.openPlanta(loja));
		}
		return view;
	}

	/** The store photo; the base only hides the photo area when there is none. */
	public void inicializarImagem(View parent) {
		if (TextUtils.isEmpty(loja.imagem)) {
			parent.findViewById(R.id.layout_para_foto).setVisibility(View.GONE);
		}
	}

	/** Shows the showcase (or menu) shortcut when the store has one. */
	public void inicializarVitrine(View view) {
		Button btVitrine = view.findViewById(R.id.loja_frag_bt_vitrine);
		if (loja.temVitrine || loja.temCardapio) {
			btVitrine.setText(loja.temCardapio ? R.string.actionbar_cardapio : R.string.actionbar_vitrine);
			btVitrine.setVisibility(View.VISIBLE);
			btVitrine.setOnClickListener(new PromocaoClickListener(5, this));
		} else {
			btVitrine.setVisibility(View.GONE);
		}
	}

	/** Opens the store's showcase or menu. */
	public void irParaVitrine() {
		if (loja.temVitrine || loja.temCardapio) {
			mListener.abrirVitrine(loja);
		}
	}

	/**
	 * The favourite button (when favourites are on): adds the store to the favourites kept on the
	 * device, or removes it, and shows which of the two it does next.
	 */
	public void inicializarFavorito(View view) {
		final Button btFavorito = view.findViewById(R.id.loja_frag_bt_favorito);
		if (btFavorito == null) return;
		if (!RalratroApp.isFavoritesEnabled()) {
			btFavorito.setVisibility(View.GONE);
			return;
		}
		final EntityLoader favoritos = new EntityLoader(requireContext().getApplicationContext());
		btFavorito.setText(ehFavorita(favoritos) ? R.string.loja_desfavoritar : R.string.loja_favoritar);
		btFavorito.setOnClickListener(v -> {
			int aviso;
			if (ehFavorita(favoritos)) {
				try {
					favoritos.removerPorEntidadeId(String.valueOf(loja.id));
					aviso = R.string.loja_favorito_removido;
				} catch (ErroAoExcluirEntidadeException e) {
					aviso = R.string.erro_excluir_loja_tente_novamente;
				}
			} else {
				favoritos.salvar(loja);
				aviso = R.string.loja_favorito_adicionado;
			}
			btFavorito.setText(ehFavorita(favoritos) ? R.string.loja_desfavoritar : R.string.loja_favoritar);
			Snackbar.make(btFavorito, aviso, Snackbar.LENGTH_SHORT).show();
		});
	}

	private boolean ehFavorita(EntityLoader favoritos) {
		try {
			return favoritos.existe(String.valueOf(loja.id));
		} catch (ErroAoBuscarEntidadeException e) {
			return false;
		}
	}

	private void inicializarContatos(View view) {
		Button btTelefone = view.findViewById(R.id.loja_frag_bt_telefone);
		if (!TextUtils.isEmpty(loja.telefone)) {
			btTelefone.setText(loja.telefone);
			btTelefone.setOnClickListener(v -> ligarParaNumero(loja.telefone));
		} else {
			btTelefone.setVisibility(View.GONE);
		}

		Button btEmail = view.findViewById(R.id.loja_frag_bt_email);
		if (!TextUtils.isEmpty(loja.email)) {
			btEmail.setText(loja.email);
			btEmail.setOnClickListener(v -> enviarEmail(loja.email, loja.nome, ""));
		} else {
			btEmail.setVisibility(View.GONE);
		}

		Button btSite = view.findViewById(R.id.loja_frag_bt_site);
		if (!TextUtils.isEmpty(loja.getSite())) {
			btSite.setOnClickListener(v -> abrirUrl(loja.getSite(), loja.nome));
		} else {
			btSite.setVisibility(View.GONE);
		}

		Button btWhatsapp = view.findViewById(R.id.loja_frag_bt_whatsapp);
		if (!TextUtils.isEmpty(loja.getWhatsapp())) {
			btWhatsapp.setOnClickListener(v -> abrirWhatsApp(loja.getWhatsapp()));
		} else {
			btWhatsapp.setVisibility(View.GONE);
		}
	}

	/**
	 * Implemented by the host activity.
	 */
	public interface LojaFragmentListener {
		void openPromocao(Promocao promocao);

		void openPlanta(Loja loja);

		void openCupons(Loja loja);

		void openOfertas(Loja loja);

		void onFragmentStarted();

		void onFragmentDestroyed();

		/** The store's showcase/menu inside the app: its offers list. */
		default void abrirVitrine(Loja loja) {
			openOfertas(loja);
		}
	}
}
