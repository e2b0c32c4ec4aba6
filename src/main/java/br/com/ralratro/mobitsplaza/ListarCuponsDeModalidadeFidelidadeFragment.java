/*
 * Loads the client's loyalty modalities and their coupons, then shows them. onActivityCreated
 * starts a CouponModalityRequest with the account cookie, and the answer comes back through the
 * ConnectionListener callbacks as a map holding "cupons_modalidade" and "modalidade_cliente". A
 * single modality shows its coupons directly. Several modalities build a carousel that preselects
 * the client's modality, or the first one, and each selection refreshes the subtitle and coupon
 * list. Coupons count as unlocked only when the shown modality's code matches the client's. An
 * error with code -401 logs out behind a session-expired dialog, and other errors show the
 * no-coupons layout.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.componente.CustomLinearLayoutManager;

import app.model.ClientModality;
import app.model.Cupom;
import app.model.CouponModality;

import app.adapters.CouponListAdapter;
import app.adapters.ModalityAdapter;

import analytics.AnalyticsTracker;

import app.network.ConnectionListener;
import app.network.CouponModalityRequest;
import app.network.HttpTask;

import app.session.AccountStorage;
import listeners.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListarCuponsDeModalidadeFidelidadeFragment extends RalratroPlazaFragment implements ConnectionListener {

	/**
	 * Starts empty in onActivityCreated and is replaced by the server list on success; it may be
	 * null if the map lacks the key.
	 */
	private ArrayList<CouponModality> modalidades;
	/**
	 * The client's own modality; it drives preselection, the unlocked flag and the notice, and may
	 * be null.
	 */
	private ClientModality modalidadeCliente;

	private RecyclerView cuponsModalidadeRecyclerView;
	private RecyclerView modalidadesRecycleView;

	private LinearLayout layoutAviso;
	private TextView textoAviso;

	private RelativeLayout progressBarLayout;
	/**
	 * Kept so onDestroyView can cancel a request still in flight.
	 */
	private CouponModalityRequest conexao;

	private ModalityAdapter modalidadesAdapter;
	private LinearLayout semCuponsLayoutWrapper;

	private TextView subtituloModalidade;

	private LinearLayout modalidadesLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lista_cupons_beneficios_fidelidade_frag, container, false);

		progressBarLayout = (RelativeLayout) v.findViewById(R.id.cupons_beneficios_fidelidade_progressbar);

		layoutAviso = (LinearLayout) v.findViewById(R.id.cupons_beneficios_fidelidade_layout_aviso);
		textoAviso = (TextView) v.findViewById(R.id.cupons_beneficios_fidelidade_texto_aviso);
		modalidadesRecycleView = (RecyclerView) v.findViewById(R.id.modalidades_recycle_view);
		cuponsModalidadeRecyclerView = (RecyclerView) v.findViewById(R.id.cupons_modalidades_recycler_view);
		semCuponsLayoutWrapper = (LinearLayout) v.findViewById(R.id.sem_cupom_layout_wrapper);

		subtituloModalidade = (TextView) v.findViewById(R.id.subtitulo_modalidade);
		modalidadesLayout = (LinearLayout) v.findViewById(R.id.modalidades_layout);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		modalidades = new ArrayList<CouponModality>();
		baixarCuponsBeneficiosFidelidade();
	}

	@Override
	public void onDestroyView() {
		// Cancelling here and clearing the field stops a late answer from reaching views that no
		// longer exist.
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		super.onDestroyView();
	}

	private void baixarCuponsBeneficiosFidelidade() {
		mostrarCarregando();
		// The fragment is the listener, so conexaoRetornouComSucesso or conexaoRetornouComErro
		// receives the answer.
		conexao = new CouponModalityRequest(this, AccountStorage.getAccountCookie(getActivity()));
		conexao.start();
	}

	private void mostrarCarregando() {
		progressBarLayout.setVisibility(View.VISIBLE);
	}

	private void esconderCarregando() {
		progressBarLayout.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_cupons_fidelidade));
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		// A reply that arrives after the fragment is detached or the activity is finishing is
		// dropped.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		esconderCarregando();
		Map<String, Object> dados = new HashMap<String, Object>();
		dados = (Map<String, Object>) task.getResult();
		modalidadeCliente = new ClientModality();
		modalidades = (ArrayList<CouponModality>) dados.get("cupons_modalidade");
		modalidadeCliente = (ClientModality) dados.get("modalidade_cliente");

		// A null or empty list shows the no-modalities layout, so tratarExibicaoCuponsEModalidade
		// always gets at least one modality.
		if (modalidades != null && modalidades.size() > 0) {
			tratarExibicaoCuponsEModalidade();
		} else {
			exibirLayoutSemModalidades();
		}
		// The notice is decided after either branch, so it can appear even with no modalities.
		tratarAvisoModalidadeCliente();
	}

	private void tratarAvisoModalidadeCliente() {
		if (modalidadeCliente != null && modalidadeCliente.aviso != null && !modalidadeCliente.aviso.isEmpty()) {
			exibirAviso();
		} else {
			esconderAviso();
		}

	}

	private void tratarExibicaoCuponsEModalidade() {
		// With exactly one modality there is no carousel. With coupons, its list is shown. With no
		// coupons but a subtitle, the subtitle and the no-coupons layout are shown. With neither,
		// the whole modalities area is hidden.
		if (modalidades.size() == 1) {
			if (modalidades.get(0).cupons != null && !modalidades.get(0).cupons.isEmpty()) {
				criarListaDeCuponsModalidades(modalidades.get(0).cupons, isModalidadeDesbloqueada(modalidades.get(0)));
				if (modalidades.get(0).subtitulo != null && !modalidades.get(0).subtitulo.isEmpty()) {
					subtituloModalidade.setText(modalidades.get(0).subtitulo);
					subtituloModalidade.setVisibility(View.VISIBLE);
				}

			} else if (modalidades.get(0).subtitulo != null && !modalidades.get(0).subtitulo.isEmpty()) {
				subtituloModalidade.setText(modalidades.get(0).subtitulo);
				subtituloModalidade.setVisibility(View.VISIBLE);
				modalidadesRecycleView.setVisibility(View.GONE);
				exibirLayoutSemCupons();
			} else {
				exibirLayoutSemModalidades();
			}
		} else {
			// Reached only with two or more modalities, since an empty list was filtered out
			// earlier.
			criarCarrosselModalidades();
		}
	}

	private void exibirLayoutSemModalidades() {
		modalidadesLayout.setVisibility(View.GONE);
		exibirLayoutSemCupons();
	}

	public void criarCarrosselModalidades() {
		modalidadesRecycleView.setVisibility(View.VISIBLE);
		modalidadesRecycleView.setLayoutManager(new CustomLinearLayoutManager());
		// A tap on a carousel item passes its adapter position to tratarSelecionouModalidade.
		modalidadesRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(),
				(view, position) -> carrosselItemSelecionado(view, position)));
		modalidadesAdapter = getModalidadesAdapter(requireContext(), modalidades, modalidadeCliente);
		modalidadesRecycleView.setAdapter(modalidadesAdapter);
		// Preselection runs after the adapter is set because the posted steps read
		// modalidadesAdapter.
		irParaPosicaoDoCliente();
	}

	public ModalityAdapter getModalidadesAdapter(final Context context, final ArrayList<CouponModality> modalidades, ClientModality modalidadeCliente) {
		return new ModalityAdapter(context, modalidades, modalidadeCliente);
	}

	final private void carrosselItemSelecionado(View view, int position) {
		tratarSelecionouModalidade(position);
	}

	private void irParaPosicaoDoCliente() {

		// The first case-insensitive match wins; with client code "abc" and "ABC" at index 2,
		// index 2 is selected and the method returns.
		for (int i = 0; i < modalidades.size(); i++) {
			if (modalidadeCliente != null) {
				if (modalidadeCliente.codigo != null) {
					if (modalidadeCliente.codigo.equalsIgnoreCase(modalidades.get(i).codigo)) {
						tratarSelecionouModalidade(i);
						return;
					}
				}
			}
		}
		// sem modalidade do cliente na lista, seleciona a primeira
		if (!modalidades.isEmpty()) {
			tratarSelecionouModalidade(0);
		}
	}

	private void tratarSelecionouModalidade(final int position) {
		// Each selection, including the automatic one from irParaPosicaoDoCliente, logs a
		// "filtrar_lista" event with the modality name.
		final CouponModality modalidade = modalidades.get(position);
		final Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_cupom_fidelidade)));
		params.putString("item_nome", truncarFirebase(modalidade.nome));
		getmFirebaseAnalytics().logEvent("filtrar_lista", params);

		// The two posted runnables run in the order they were queued on the view's message queue,
		// after the current layout pass: first the scroll and refresh, then the selected index and
		// content update.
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

	private void tratarExibicaoModalidade(CouponModality modalidade) {
		// Unlike the single-modality path, an empty subtitle is hidden here, so switching
		// modalities does not leave an old subtitle showing.
		if (modalidade.subtitulo != null && !modalidade.subtitulo.isEmpty()) {
			subtituloModalidade.setText(modalidade.subtitulo);
			subtituloModalidade.setVisibility(View.VISIBLE);
		} else {
			subtituloModalidade.setVisibility(View.GONE);
		}

		if (modalidade.cupons != null && !modalidade.cupons.isEmpty()) {
			// The no-coupons wrapper is hidden explicitly because an earlier selection may have
			// shown it.
			semCuponsLayoutWrapper.setVisibility(View.GONE);
			criarListaDeCuponsModalidades(modalidade.cupons, isModalidadeDesbloqueada(modalidade));
		} else {
			exibirLayoutSemCupons();
		}
	}

	private boolean isModalidadeDesbloqueada(CouponModality modalidadeSelecionada) {

		// If either side is null the coupons are shown as locked; otherwise codes "A" and "a"
		// count as a match and unlock them.
		if (modalidadeSelecionada != null && modalidadeCliente != null) {
			return modalidadeSelecionada.codigo.equalsIgnoreCase(modalidadeCliente.codigo);
		}

		return false;
	}

	public void criarListaDeCuponsModalidades(ArrayList<Cupom> cupons, boolean modalidadeDesbloqueada) {
		cuponsModalidadeRecyclerView.setVisibility(View.VISIBLE);
		// Each call builds a new adapter with the unlocked flag and the click listener, replacing
		// the previous list's adapter.
		CouponListAdapter adapter = getCuponsDeModalidadesAdapter(requireContext(), cupons, modalidadeDesbloqueada, getListaCuponsModalidadesAdapterInterface());
		cuponsModalidadeRecyclerView.setAdapter(adapter);
	}

	private void exibirLayoutSemCupons() {
		cuponsModalidadeRecyclerView.setVisibility(View.GONE);
		semCuponsLayoutWrapper.setVisibility(View.VISIBLE);

	}

	private void esconderAviso() {
		layoutAviso.setVisibility(View.GONE);
	}

	private void exibirAviso() {
		textoAviso.setText(modalidadeCliente.aviso);
		layoutAviso.setVisibility(View.VISIBLE);
	}

	/**
	 * Coupon adapters are created through this method, so this is the place to change which
	 * adapter the lists use.
	 */
	public CouponListAdapter getCuponsDeModalidadesAdapter(final Context context, final ArrayList<Cupom> cupons, final boolean modalidadeDesbloqueada,
			final CouponListAdapter.CouponClickListener listener) {
		return new CouponListAdapter(context, cupons, modalidadeDesbloqueada, listener);
	}

	public CouponListAdapter.CouponClickListener getListaCuponsModalidadesAdapterInterface() {

		// A coupon click (app.adapters.CouponClickListener) logs the selection through this
		// fragment and opens the coupon.
		return new CupomSelecionadoListener(this);
	}

	/** The coupon-click listener of this fragment's coupon lists; fragment is the owner. */
	public static final class CupomSelecionadoListener implements CouponListAdapter.CouponClickListener {
		public final ListarCuponsDeModalidadeFidelidadeFragment fragment;

		public CupomSelecionadoListener(ListarCuponsDeModalidadeFidelidadeFragment fragment) {
			this.fragment = fragment;
		}
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		// Stops when the activity is finishing, before any view is touched.
		if (getActivity().isFinishing()) {
			return;
		}

		esconderCarregando();
		
		// -401 is treated as an expired session: a dialog explains it, and OK goes to the start
		// screen through irParaInicio.
		if (task.error.getCode() == -401) {
			AlertDialog.Builder alerta = new AlertDialog.Builder(requireContext());
			alerta.setTitle(R.string.aviso);
			alerta.setMessage(R.string.erro_sessao_expirada);
			alerta.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					irParaInicio(requireContext());
				}
			});
			alerta.show();
			// Logout runs right after the dialog is shown, without waiting for the user to press
			// OK.
			AccountStorage.logout(requireContext());
		} else {
			// Any other error hides the coupon list and shows the empty layout, while the modality
			// carousel keeps its current state.
			exibirLayoutSemCupons();
		}
	}

}
