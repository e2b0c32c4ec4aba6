/*
 * Shows the loyalty modalities and their coupons. onViewCreated resets the state and starts
 * CouponModalityRequest with the account cookie, and the callbacks hide the spinner. On success
 * the list under "cupons_modalidade" is shown directly as coupons when it holds one modality, or
 * as a carousel of modalities when it holds more. Taps on the carousel come back through the
 * static onModalidadeClicked and go to tratarSelecionouModalidade, which logs the choice, scrolls,
 * marks the modality as selected and then shows its coupons or the empty-coupons layout.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.componente.CustomLinearLayoutManager;

import app.adapters.CouponListAdapter;
import app.adapters.ModalityAdapter;
import app.network.ConnectionListener;
import app.network.CouponModalityRequest;
import app.network.HttpTask;
import app.session.AccountStorage;
import listeners.RecyclerItemClickListener;

import app.model.ClientModality;
import app.model.Cupom;
import app.model.CouponModality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsTracker;

public class ConhecaCuponsDeModalidadeFidelidadeFragment extends RalratroPlazaFragment
	implements ConnectionListener {
	
	private RelativeLayout progressBarLayout;
	/**
	 * Kept so onDestroyView can cancel a request that is still running.
	 */
	private CouponModalityRequest conexao;
	private TextView conhecaBeneficios;
	private RecyclerView modalidadesRecycleView;
	private RecyclerView cuponsModalidadeRecyclerView;
	private TextView subtituloModalidade;
	private LinearLayout modalidadesLayout;
	private LinearLayout semCuponsLayoutWrapper;
	/**
	 * Replaced by the server list; carousel positions index into it.
	 */
	private ArrayList<CouponModality> modalidades;
	/**
	 * A fresh, empty ClientModality, handed to the modality adapter.
	 */
	private ClientModality modalidadeCliente;
	/**
	 * Created only in criarCarrosselModalidades, so tratarSelecionouModalidade needs the carousel
	 * to be built first.
	 */
	private ModalityAdapter modalidadesAdapter;

	/* Métodos públicos, sobrecarregados ou sobrescritos */
	
	@Override
	public View onCreateView(
		final LayoutInflater layoutInflater,
		final ViewGroup viewGroup,
		final Bundle bundle
	) {
		final View view = layoutInflater.inflate(R.layout.conheca_cupons_beneficios_fidelidade_frag, viewGroup, false);
		progressBarLayout = (RelativeLayout) view.findViewById(R.id.cupons_beneficios_fidelidade_progressbar);
		conhecaBeneficios = (TextView) view.findViewById(R.id.titulo_conheca_os_beneficios);
		modalidadesRecycleView = (RecyclerView) view.findViewById(R.id.modalidades_recycle_view);
		cuponsModalidadeRecyclerView = (RecyclerView) view.findViewById(R.id.cupons_modalidades_recycler_view);
		semCuponsLayoutWrapper = (LinearLayout) view.findViewById(R.id.sem_cupom_layout_wrapper);
		subtituloModalidade = (TextView) view.findViewById(R.id.subtitulo_modalidade);
		modalidadesLayout = (LinearLayout) view.findViewById(R.id.modalidades_layout);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// The views this request fills are being destroyed, so the request is cancelled and
		// dropped.
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onViewCreated(
		final View view,
		final Bundle savedInstanceState
	) {
		super.onViewCreated(view, savedInstanceState);
		// Reset on every view creation so nothing from a previous view carries over.
		modalidades = new ArrayList<>();
		modalidadeCliente = new ClientModality();
		baixarCuponsBeneficiosFidelidade();
    }
	
	@Override
	public void conexaoRetornouComErro(HttpTask httpTask) {
		esconderCarregando();
		// On failure the whole modality section and the empty-coupons panel are hidden.
		exibirLayoutSemModalidades();
	}
	
	@Override
	public void conexaoRetornouComSucesso(HttpTask httpTask) {
		// Skips the result when the fragment has no activity or the activity is finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		esconderCarregando();
		@SuppressWarnings("unchecked")
		Map<String, ArrayList<CouponModality>> result = new HashMap<>();
		result = (Map<String, ArrayList<CouponModality>>) httpTask.getResult();
		modalidades = result.get("cupons_modalidade");
		// A null or empty list leaves the screen blank, without the empty layout.
		if (modalidades != null && modalidades.size() > 0) {
			tratarExibicaoCuponsEModalidade();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_conheca_fidelidade));
	}
	
	/* Métodos privados */
	
	private void baixarCuponsBeneficiosFidelidade() {
		mostrarCarregando();
		conexao = new CouponModalityRequest(this, AccountStorage.getAccountCookie(requireContext()));
		conexao.start();
	}
	
	private void esconderCarregando() {
		progressBarLayout.setVisibility(View.GONE);
	}
	
	private void exibirLayoutSemCupons() {
		cuponsModalidadeRecyclerView.setVisibility(View.GONE);
		semCuponsLayoutWrapper.setVisibility(View.VISIBLE);
	}
	
	private void exibirLayoutSemModalidades() {
		modalidadesLayout.setVisibility(View.GONE);
		semCuponsLayoutWrapper.setVisibility(View.GONE);
		progressBarLayout.setVisibility(View.GONE);
	}
	
	/** A tap on a modality of the list, for click listeners outside this class (ActionCallback). */
	public static void onModalidadeClicked(ConhecaCuponsDeModalidadeFidelidadeFragment fragment, View view, int position) {
		fragment.handleModalidadeClick(view, position);
	}

	private void handleModalidadeClick(final View view, final int position) {
		tratarSelecionouModalidade(position);
	}
	
	private void mostrarCarregando() {
		progressBarLayout.setVisibility(View.VISIBLE);
	}
	
	private void tratarExibicaoCuponsEModalidade() {
		// A single modality skips the carousel and lists its coupons directly; if it has no
		// coupons the method returns and nothing more is shown.
		if (modalidades.size() == 1) {
			if (modalidades.get(0).cupons == null || modalidades.get(0).cupons.isEmpty()) {
				return;
			}
			conhecaBeneficios.setVisibility(View.VISIBLE);
			modalidadesRecycleView.setVisibility(View.GONE);
			criarListaDeCuponsModalidades(modalidades.get(0).cupons);
		} else {
			conhecaBeneficios.setVisibility(View.VISIBLE);
			criarCarrosselModalidades();
		}
	}
	
	private void tratarExibicaoModalidade(final CouponModality modalidade) {
		subtituloModalidade.setVisibility(View.GONE);
		if (modalidade.cupons != null && !modalidade.cupons.isEmpty()) {
			semCuponsLayoutWrapper.setVisibility(View.GONE);
			criarListaDeCuponsModalidades(modalidade.cupons);
		} else {
			exibirLayoutSemCupons();
		}
	}
	
	private void tratarSelecionouModalidade(final int position) {
		// position must be a valid index into modalidades, or get throws.
		final CouponModality modalidade = modalidades.get(position);
		final Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cupom_fidelidade)));
		bundle.putString("item_nome", truncarFirebase(modalidade.nome));
		getmFirebaseAnalytics().logEvent("filtrar_lista", bundle);
		// Both runnables run in posting order on the view's queue after the current layout pass:
		// the first scrolls and refreshes, the second stores the selection and swaps the coupon
		// list.
		modalidadesRecycleView.post(new Runnable() {

			@Override
			public void run() {
				modalidadesRecycleView.smoothScrollToPosition(position);
				modalidadesAdapter.notifyDataSetChanged();
			}

		});
		modalidadesRecycleView.post(new Runnable() {

			@Override
			public void run() {
				modalidadesAdapter.selectedPosition = position;
				tratarExibicaoModalidade(modalidade);

			}
		});
	}
	
	/* Métodos públicos de montagem das listas */
	
	public void criarCarrosselModalidades() {
		modalidadesRecycleView.setVisibility(View.VISIBLE);
		// Garante que o fragmento está anexado a um contexto
		requireContext();
		// requireContext throws IllegalStateException if the fragment is detached, so nothing
		// below runs without a context.
		modalidadesRecycleView.setLayoutManager(new CustomLinearLayoutManager());
		modalidadesRecycleView.addOnItemTouchListener(
			new RecyclerItemClickListener(requireContext(), new app.callbacks.ActionCallback(4, this))
		);
		modalidadesAdapter = getModalidadesAdapter(requireContext(), modalidades, modalidadeCliente);
		modalidadesRecycleView.setAdapter(modalidadesAdapter);
		// The first modality starts selected, so its coupons show at once.
		tratarSelecionouModalidade(0);
	}
	
	public void criarListaDeCuponsModalidades(final ArrayList<Cupom> cuponsModalidadeArray) {
		cuponsModalidadeRecyclerView.setVisibility(View.VISIBLE);
		final CouponListAdapter cuponsDeModalidadesAdapter = getCuponsDeModalidadesAdapter(requireContext(), cuponsModalidadeArray);
		cuponsModalidadeRecyclerView.setAdapter(cuponsDeModalidadesAdapter);
	}
	
	public CouponListAdapter getCuponsDeModalidadesAdapter(final Context context, final ArrayList<Cupom> cuponsModalidadeArray) {
		return new CouponListAdapter(context, cuponsModalidadeArray, false, null);
	}
	
	public ModalityAdapter getModalidadesAdapter(
		final Context context,
		final ArrayList<CouponModality> modalities,
		final ClientModality modalidade
	) {
		return new ModalityAdapter(context, modalities, modalidade);
	}
	
}
