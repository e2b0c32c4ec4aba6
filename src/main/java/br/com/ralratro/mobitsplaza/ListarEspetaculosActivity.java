/*
 * Downloads the list of shows and displays it in a ListView. onCreate wires taps to
 * abrirEspetaculo and calls carregar, which shows a cancelable progress dialog and starts an
 * AccountRequest in the shows mode. On success the callback installs a new ShowListAdapter and
 * toggles the empty message; on error the message is shown in a Snackbar. loader and progresso are
 * shared by the load, the callbacks and onDestroy, which cancels a pending request and dismisses
 * the dialog so neither outlives the activity.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import analytics.AnalyticsTracker;
import app.adapters.ShowListAdapter;
import app.model.Espetaculo;
import app.network.AccountRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.ui.EspetaculosCancelListener;
import app.ui.NavigationActivity;
import app.ui.RalratroApp;

/**
 * Shows on at the mall (GET /espetaculos.json); a tap opens EspetaculoActivity.
 */
public class ListarEspetaculosActivity extends NavigationActivity implements ConnectionListener {

	/** AccountRequest mode that loads /espetaculos.json. */
	public static final int MODO_ESPETACULOS = 2;

	public HttpTask loader;
	public ProgressDialog progresso;
	public ArrayList<Espetaculo> espetaculos = new ArrayList<Espetaculo>();
	public ListView lista;
	public ShowListAdapter adapter;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_espetaculos);
		lista = (ListView) findViewById(R.id.espetaculos_lista);
		lista.setOnItemClickListener((parent, view, position, id) -> abrirEspetaculo(position));
		carregar();
	}

	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_espetaculo));
	}

	public final void carregar() {
		progresso = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progresso.setCancelable(true);
		// What cancelling does is left to EspetaculosCancelListener, which is given this activity.
		progresso.setOnCancelListener(new EspetaculosCancelListener(this));
		loader = new AccountRequest(this, AccountStorage.getAccountCookie(this), MODO_ESPETACULOS);
		loader.start();
	}

	public final void abrirEspetaculo(int posicao) {
		// The adapter is set only by a successful load, and taps come only from rows it supplies,
		// so it exists here.
		adapter.selectedPosition = posicao;
		adapter.notifyDataSetChanged();
		// espetaculos and the adapter are built from the same result, so the list position picks
		// the same show that was tapped.
		Espetaculo espetaculo = espetaculos.get(posicao);

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncate(getString(R.string.ga_espetaculo)));
		bundle.putString("item_id", truncate(String.valueOf(espetaculo.id)));
		bundle.putString("item_nome", truncate(espetaculo.nome));
		analytics.logEvent("selecionar_item_na_lista", bundle);

		Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(EspetaculoActivity.class).getClass());
		intent.putExtra("espetaculo", espetaculo);
		startActivity(intent);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void conexaoRetornouComSucesso(HttpTask task) {
		if (progresso != null && progresso.isShowing()) {
			progresso.dismiss();
		}
		// Cleared so that onDestroy does not cancel a request that has already finished.
		loader = null;
		espetaculos = (ArrayList<Espetaculo>) task.getResult();
		adapter = new ShowListAdapter(this, espetaculos);
		lista.setAdapter(adapter);
		// An empty result leaves the list with no rows and shows espetaculos_vazio instead.
		findViewById(R.id.espetaculos_vazio).setVisibility(espetaculos.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void conexaoRetornouComErro(HttpTask task) {
		if (progresso != null && progresso.isShowing()) {
			progresso.dismiss();
		}
		loader = null;
		String mensagem = task.error.getMessage();
		// A blank error message falls back to the generic connection error text.
		Snackbar.make(lista, mensagem.isEmpty() ? getString(R.string.erro_conexao_generico) : mensagem,
				Snackbar.LENGTH_LONG).show();
	}

	@Override
	public final void onDestroy() {
		// Cancelled here so that a late reply does not reach an activity that is being destroyed.
		if (loader != null) {
			loader.cancelRequest();
			loader = null;
		}
		if (progresso != null && progresso.isShowing()) {
			progresso.dismiss();
		}
		super.onDestroy();
	}
}
