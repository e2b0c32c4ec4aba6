/*
 * Loads coupons over the network and shows only those that isExibido accepts. onActivityCreated
 * calls carregarCupons, which hides the empty view, shows the spinner and starts a
 * CouponListRequest held in conexao. The request calls back either conexaoRetornouComSucesso,
 * which filters the result and installs a CouponAdapter, or conexaoRetornouComErro, which puts an
 * error text in the empty view. conexao is cleared in both callbacks and cancelled in
 * onDestroyView, so a pending request does not outlive the view. Subclasses narrow the list by
 * overriding isExibido.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;
import java.util.Map;

import app.adapters.CouponAdapter;
import app.model.Cupom;
import app.model.Loja;
import app.network.ConnectionListener;
import app.network.CouponListRequest;
import app.network.HttpTask;
import app.session.AccountStorage;

/**
 * Coupons of the mall (GET /api/v3/cupons.json), or of one store when the "loja" argument is
 * given. A tap hands the coupon to the host's CouponListener.
 */
public class ListarCuponsFragment extends RalratroPlazaListFragment implements ConnectionListener {

	public Loja loja;
	public ArrayList<Cupom> cupons;
	public CouponAdapter adapter;
	public CouponListRequest conexao;
	private CouponListener mListener;
	private View progresso;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time, so onListItemClick can use mListener without a null
			// check.
			mListener = (CouponListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar CouponListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments or no "loja", loja stays null and the whole mall's coupons are
		// requested. A non-null loja also sets the store filter on the request and the adapter's
		// store flag.
		loja = getArguments() != null ? getArguments().getParcelable("loja") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista_cupons_frag, container, false);
		progresso = view.findViewById(R.id.lista_cupons_frag_progress);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so progresso and the list's empty view already exist when
		// carregarCupons uses them.
		carregarCupons();
	}

	public void carregarCupons() {
		getListView().getEmptyView().setVisibility(View.GONE);
		progresso.setVisibility(View.VISIBLE);
		conexao = new CouponListRequest(this, AccountStorage.getAccountCookie(getActivity()));
		if (loja != null) {
			conexao.store = String.valueOf(loja.id);
		}
		conexao.start();
	}

	/** Whether the coupon belongs in this list; every coupon by default. */
	public boolean isExibido(Cupom cupom) {
		return true;
	}

	@Override
	public void onDestroyView() {
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		super.onDestroyView();
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		// Cleared first so that onDestroyView does not cancel a request that has already finished.
		conexao = null;
		// The reply can arrive after the activity is gone or finishing, and touching views then
		// would fail.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		progresso.setVisibility(View.GONE);
		// The result must be a map holding a "cupons" list. If the key is missing, cupons stays an
		// empty list rather than null.
		ArrayList<Cupom> todos = (ArrayList<Cupom>) ((Map<String, Object>) task.getResult()).get("cupons");
		cupons = new ArrayList<Cupom>();
		if (todos != null) {
			for (Cupom cupom : todos) {
				if (isExibido(cupom)) {
					cupons.add(cupom);
				}
			}
		}
		// The third argument is true only when the list shows one store's coupons.
		adapter = new CouponAdapter(getActivity(), cupons, loja != null, false);
		setListAdapter(adapter);
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		conexao = null;
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		progresso.setVisibility(View.GONE);
		TextView vazio = (TextView) getListView().getEmptyView();
		vazio.setText(R.string.lista_cupons_erro);
		vazio.setVisibility(View.VISIBLE);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter holds the filtered list, so position indexes the shown coupon, not the raw
		// server list.
		mListener.onCouponSelected((Cupom) adapter.getItem(position));
	}

	/** Implemented by the host activity. */
	public interface CouponListener {
		void onCouponSelected(Cupom cupom);
	}
}
