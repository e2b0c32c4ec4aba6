/*
 * Fetches the stores that carry the tag from the intent and hands them to a
 * ListarLojasComTagFragment. onCreate titles the action bar with the tag and calls carregarLojas,
 * which starts a TagRequest held in lojasTask and shows a cancelable dialog whose cancel aborts
 * that request. On success a non-empty list becomes the fragment's "lojas" argument and a null or
 * empty one shows the empty state. An error shows the no-internet view, and every case targets the
 * lojas_lista_frag container. Store taps in the fragment come back through onLojaSelecionada,
 * which logs the selection and opens the store screen.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;

import analytics.AnalyticsTracker;
import app.model.Loja;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.TagRequest;
import app.session.AccountStorage;
import app.ui.NavigationActivity;
import app.ui.RalratroApp;

/**
 * The stores with one tag (extra "tag", e.g. a home tile's tag): GET /lojas.json?tag=..., shown in
 * ListarLojasComTagFragment; a store opens the store screen.
 */
public class ListarLojasComTagActivity extends NavigationActivity
		implements ConnectionListener, ListarLojasFragment.OnLojaSelecionadaListener {

	public String tag;
	public TagRequest lojasTask;
	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_lojas_tag);
		tag = getIntent().getStringExtra("tag");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(tag);
		}
		carregarLojas();
	}

	public void carregarLojas() {
		lojasTask = new TagRequest(this, tag, AccountStorage.getAccountCookie(this));
		lojasTask.start();
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		// Cancelling also clears lojasTask, so onDestroy and a late callback find no request to
		// cancel again.
		progressDialog.setOnCancelListener(dialog -> {
			if (lojasTask != null) {
				lojasTask.cancelRequest();
				lojasTask = null;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_loja) + " - " + tag);
	}

	@Override
	public void onDestroy() {
		if (lojasTask != null) {
			lojasTask.cancelRequest();
			lojasTask = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		lojasTask = null;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		ArrayList<Loja> lojas = (ArrayList<Loja>) task.getResult();
		// A null and an empty result both end here, so the fragment is only built with at least
		// one store.
		if (lojas == null || lojas.isEmpty()) {
			showEmptyState();
			showEmptyListView(R.id.lojas_lista_frag);
			return;
		}
		hideEmptyList();
		showContentView(R.id.lojas_lista_frag);
		// Resolved through sdkManager so that a flavour can supply a subclass. The stores travel
		// as arguments, which the fragment reads in its onCreate.
		ListarLojasComTagFragment fragment = (ListarLojasComTagFragment) RalratroApp.sdkManager.resolve(ListarLojasComTagFragment.class);
		Bundle args = new Bundle();
		args.putParcelableArrayList("lojas", lojas);
		fragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.lojas_lista_frag, fragment);
		// commitAllowingStateLoss lets the replace proceed even when the reply arrives after the
		// activity's state was saved, where commit would throw.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		lojasTask = null;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		showNoInternetView(R.id.lojas_lista_frag);
	}

	@Override
	public int getEmptyTextResource() {
		return R.string.sem_loja;
	}

	@Override
	public void onLojaSelecionada(Loja loja) {
		Bundle params = new Bundle();
		params.putString("categoria", truncate(getString(R.string.ga_loja)));
		params.putString("item_id", truncate(String.valueOf(loja.id)));
		params.putString("item_nome", truncate(loja.nome));
		analytics.logEvent("selecionar_item_na_lista", params);

		Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(LojaActivity.class).getClass());
		intent.putExtra("loja", (Parcelable) loja);
		startActivity(intent);
	}
}
