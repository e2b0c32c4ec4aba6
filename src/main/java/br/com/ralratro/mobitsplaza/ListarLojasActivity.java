/*
 * Loads the store list for one area from the network, caches it in the local database, and shows
 * it through a ListarLojasFragment. onCreate resolves the area and the starting sort order, then
 * startLoading starts a LojasConnection and shows a cancelable progress dialog. On success,
 * cacheLojas replaces the cached rows for this area and type and then calls applyOrdenacao. On two
 * specific error codes, showCachedLojas uses whatever rows are already cached. Every sort change,
 * search keystroke and reload rebuilds the list fragment from the current ordenacao, area and
 * isAlimentacao, which subclasses override.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import app.database.LojasDao;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.menu.LinkSpan;
import app.network.BaseRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.LojasConnection;
import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.ui.LojasFilterClickListener;
import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import com.google.android.material.snackbar.Snackbar;

import app.model.Loja;

import java.util.ArrayList;

import analytics.AnalyticsTracker;

public class ListarLojasActivity extends NavigationActivity implements ConnectionListener, ListarLojasFragment.OnLojaSelecionadaListener {

	public LojasDao lojasDao;
	/**
	 * Raw area from the "area" intent extra. getArea decides whether it is used.
	 */
	public String area;
	/**
	 * Current sort type, shared by reload, search and the cache paths so they all keep the user's
	 * choice.
	 */
	public int ordenacao;

	public SearchView searchView;
	public MenuItem searchMenuItem;

	public BaseRequest lojasConnection;
	public ProgressDialog progressDialog;
	
	/**
	 * Starts the request before the dialog exists. The error and success callbacks later read
	 * progressDialog. Cancelling the dialog cancels and drops the request, so no callback updates
	 * the list.
	 */
	public void startLoading() {
		lojasConnection = new LojasConnection(this, isAlimentacao(), getArea(), AccountStorage.getAccountCookie(this));
		lojasConnection.start();
		
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (lojasConnection != null) {
					lojasConnection.cancelRequest();
					lojasConnection = null;
				}
			}
		});
	}
	
	/**
	 * Replaces the fragment instead of updating it, so each sort or search change gives a new
	 * fragment with fresh arguments. A null search text is passed through as is.
	 */
	public void showListFragment(int ordenacao, String buscar) {
		Log.e("jdoe", "criarFragmentsDeLista");
		Fragment fragment = null;
		fragment = (ListarLojasFragment) RalratroApp.sdkManager.resolve(ListarLojasFragment.class);

		Bundle args = new Bundle();
		args.putString("area", getArea());
		args.putBoolean("alimentacao", isAlimentacao());
		args.putInt("ordenacao", ordenacao);
		args.putString("busca", buscar);

		fragment.setArguments(args);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.lojas_lista_frag, fragment);
		// Lets this run from network callbacks after the activity state was saved, where commit
		// would throw. The replacement can then be lost when the state is restored.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Only counts the cached rows for this area and type. A listing error counts as zero and shows
	 * the no-internet view instead of the list.
	 */
	public void showCachedLojas(boolean alimentacao) {
		int cursorLength = 0;
		try {
			Cursor cursor = lojasDao.listar(getArea(), alimentacao);
			cursorLength = cursor.getCount();
			cursor.close();
		}
		catch (ErroAoListarEntidadesException e) {
			e.printStackTrace();
		}

		if (cursorLength > 0) {
			applyOrdenacao(ordenacao, null);
		}
		else {
			showNoInternetView(R.id.lojas_wrapper_layout);
		}
	}
	
	/**
	 * Accepts the stored area only when it equals the expansion area string. Null or any other
	 * value falls back to the default area.
	 */
	public String getArea() {
		if (getString(R.string.area_loja_expansao).equals(area)) {
			return area;
		}
		else {
			return getString(R.string.area_loja_padrao);
		}
	}

	public String getAreaName() {
		return getArea();
	}
	
	/**
	 * Any ordenacao other than alphabetic or floor, including the category default, is labelled
	 * "segmento" in analytics and uses the categories subtitle.
	 */
	public final void applyOrdenacao(int ordenacao, String buscar) {
		showListFragment(ordenacao, buscar);
		
		String categoria = null;
		Bundle trackingParams = new Bundle();
		trackingParams.putString("categoria", truncate(getString(R.string.ga_loja)));
		trackingParams.putString("area", truncate(getAreaName()));

		if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_alfabetica)) {
			categoria = getString(R.string.alfabetica);
			trackingParams.putString("ordenacao", truncate("A-Z"));
		}
		else if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_piso)) {
			categoria = getString(R.string.piso);
			trackingParams.putString("ordenacao", truncate("piso"));
		}
		else {
			categoria = getString(R.string.categorias);
			trackingParams.putString("ordenacao", truncate("segmento"));
		}
		analytics.logEvent("ordenar_lista", trackingParams);
		
		// The subtitle is shown only outside drop-down navigation. LinkSpan covers the whole
		// subtitle only when the font mask string is non-empty.
		if (getNavigationType() != getResources().getInteger(R.integer.config_menu_drop_down)) {
			String mask = getString(R.string.fonte_subtitulo_actionbar);
			SpannableString mSpanTitle = new SpannableString(getString(R.string.ordernado_por, categoria));
			if (!mask.isEmpty()) {
				mSpanTitle.setSpan(new LinkSpan(this, mask), 0, mSpanTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
			}
			this.getSupportActionBar().setSubtitle(mSpanTitle);
		}
	}

	@Override
	public void onLojaSelecionada(Loja loja) {
		Bundle trackingParams = new Bundle();
		trackingParams.putString("categoria", truncate(getString(R.string.ga_loja)));
		trackingParams.putString("item_id", truncate(String.valueOf(loja.id)));
		trackingParams.putString("item_nome", truncate(loja.nome));
		trackingParams.putString("area", truncate(getAreaName()));
		analytics.logEvent("selecionar_item_na_lista", trackingParams);
		
		Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(LojaActivity.class).getClass());
		intent.putExtra("loja", loja);
		this.startActivity(intent);
	}

	public void cacheLojas(ArrayList<Loja> lojas) {
		boolean success = true;
		
		// Remove as lojas em cache da mesma área e tipo antes de salvar as novas
		String[] whereArgs = new String[] { Integer.valueOf(isAlimentacao() ? 1 : 0).toString(), getArea() };
		// The rows for this area and type are deleted outside the transaction below, so they are
		// gone even if the later inserts fail.
		lojasDao.db.delete("lojas", "is_alimentacao=? AND area=?", whereArgs);

		if (success) {
			SQLiteDatabase db = lojasDao.db;
			db.beginTransaction();
			try {
				for (Loja loja : lojas) {
					// An id that buscar still finds after that delete is updated in place. A
					// lookup error skips only that store and the loop continues.
					try {
						// Atualiza a loja já existente ou insere uma nova
						if (lojasDao.buscar(loja.id) != null) {
							lojasDao.atualizar(loja);
						}
						else {
							lojasDao.inserir(loja);
						}
					}
					catch (ErroAoBuscarEntidadeException e) {
						e.printStackTrace();
					}
				}
				// Committed after the loop, so stores skipped by a lookup error do not roll back
				// the rest.
				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}

			// An empty server result leaves no cached rows for this area, so the empty-state views
			// are shown instead of the list.
			if (lojas.isEmpty() != true) {
				applyOrdenacao(ordenacao, null);
			}
			else {
				showEmptyState();
				showEmptyListView(R.id.lojas_wrapper_layout);
			}
		}
		else {
			Snackbar.make(findViewById(R.id.lista_lojas_layout), R.string.erro_conexao_inesperado, 0).show();
		}
	}

	/**
	 * The base screen lists non-food stores. The flag drives the request, the cache delete and the
	 * fragment arguments.
	 */
	public boolean isAlimentacao() {
		return false;
	}

	public void updateExpansaoTitle() {
		if (area != null && area.length() > 0 && getString(R.string.area_loja_expansao).equals(area)) {
			updateMenuTitle(getString(R.string.actionbar_lojas_expansao));
		}
	}
	
	/**
	 * Faz a conexão com o WS de lojas e preenche a lista.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_lojas);

		if (getIntent() != null) {
			String area = getIntent().getStringExtra("area");
			// Null or empty extras keep area null, which getArea turns into the default area.
			if (area != null && !area.isEmpty()) {
				this.area = getIntent().getStringExtra("area");
			}
		}

		updateExpansaoTitle();
		
		// Uses the application context, so the DAO does not hold a reference to this activity.
		lojasDao = new LojasDao(this.getApplicationContext());

		int defaultOrdenacao = getResources().getInteger(R.integer.tipo_ordenacao_categoria);

		try {
			PackageManager pm = getPackageManager();
			ActivityInfo ai = pm.getActivityInfo(this.getComponentName(), 129);
			Bundle bundle = ai.metaData;
			// Reads TIPO_ORDENACAO from this activity's manifest metadata. Any exception, such as
			// missing metadata, keeps the category default.
			defaultOrdenacao = bundle.getInt("TIPO_ORDENACAO");
			int[] tiposOrdenacoesVisiveis = getResources().getIntArray(R.array.lojas_opcoes_ordenacao_visiveis_ids);

			boolean ordenacaoVisivel = false;
			for (int tipo : tiposOrdenacoesVisiveis) {
				if (tipo == defaultOrdenacao) {
					ordenacaoVisivel = true;
					break;
				}
			}

			// A configured sort that is not among the visible options is replaced by the first
			// visible one. The exception only leads to the stack trace in the catch, and the
			// fallback value is kept.
			if (!ordenacaoVisivel) {
				defaultOrdenacao = tiposOrdenacoesVisiveis[0];
				throw new Exception("A ordenação inicial escolhida não está na lista de opções visíveis.");
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		ordenacao = defaultOrdenacao;

		showContentView(R.id.lojas_wrapper_layout);
		// Loading starts on every creation, so the list always comes from a fresh request or its
		// cache fallback.
		startLoading();
	}
	
	@Override
	public void onBackPressed() {
		// Returns RESULT_OK to the caller on back, even if nothing was selected.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public int getEmptyImageResource() {
		return R.drawable.sem_lojas;
	}

	@Override
	public final int getEmptyTextResource() {
		return R.string.sem_loja;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu_bt_buscar, menu);

		searchMenuItem = menu.findItem(R.id.menu_bt_busca);
		searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setQueryHint(getString(R.string.buscar));
		searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		searchView.setIconifiedByDefault(true);
		searchView.setImeOptions(3); // Faz funcionar o icone da lupa
		// Define o listener para buscar a partir do texto digitado
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Rebuilds the list fragment on every text change with the current sort. Submit
				// only consumes the event.
				applyOrdenacao(ordenacao, query);
				return true;
			}
		});
		// Logs analytics only when the search field is expanded, not for each query.
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View search) {
				Bundle trackingParams = new Bundle();
				trackingParams.putString("categoria", truncate(getString(R.string.ga_loja)));
				trackingParams.putString("area", truncate(getAreaName()));

				analytics.logEvent("buscar_conteudo", trackingParams);
			}
		});

		// The refresh and filter items are inflated after search, which sets their order in the
		// action bar.
		inflater.inflate(R.menu.menu_bt_atualizar, menu);

		inflater.inflate(R.menu.menu_bt_filtrar, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Ecoa cliques no {@link MenuItem}.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.menu_bt_atualizar) {
			Bundle trackingParams = new Bundle();
			trackingParams.putString("categoria", truncate(getString(R.string.ga_loja)));
			trackingParams.putString("area", truncate(getAreaName()));
			analytics.logEvent("recarregar_lista", trackingParams);
			// Shows the content view again in case a no-internet or empty view replaced it, then
			// runs the full request and cache cycle.
			showContentView(R.id.lojas_wrapper_layout);
			this.startLoading();
			return true;
		}
		if (item.getItemId() == R.id.menu_bt_filtrar) {
			// The ids and names arrays are parallel. LojasFilterClickListener gets the ids so that
			// a tapped name maps to its sort type.
			int[] ids = getResources().getIntArray(R.array.lojas_opcoes_ordenacao_visiveis_ids);
			String[] nomes = getResources().getStringArray(R.array.lojas_opcoes_ordenacao_visiveis_nomes);

			String escolhaOrdenacao = getResources().getString(R.string.escolha_ordenacao);
			AlertDialog alert = new AlertDialog.Builder(this).setTitle(escolhaOrdenacao)
					.setItems(nomes, new LojasFilterClickListener(this, ids)).create();
			alert.show();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// Cancelling first keeps a late response from reaching this destroyed activity. Dismissing
		// the dialog avoids leaking its window.
		if (lojasConnection != null) {
			lojasConnection.cancelRequest();
			lojasConnection = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void conexaoRetornouComErro(HttpTask http) {
		// Collapses an open search so the stale query no longer applies to the reloaded list.
		if (searchView != null && !searchView.isIconified()) {
			searchMenuItem.collapseActionView();
		}

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}		
		
		String msg = http.error.getMessage();

		if (http instanceof LojasConnection) {
			// Only these two codes fall back to the cache. Other failures show the server message
			// and leave the current list as it is. Errors from other task types only close the
			// dialog.
			if ((http.error.getCode() == -1000)
					|| (http.error.getCode() == -1002)) {
				showCachedLojas(false);
			}
			else {
				Log.e(getClass().getSimpleName(), this.getResources().getString(R.string.erro_conexao_lojas) + http.error);
				Snackbar.make(findViewById(R.id.lista_lojas_layout), msg, 0).show();
			}
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(HttpTask http) {
		if (searchView != null && !searchView.isIconified()) {
			searchMenuItem.collapseActionView();
		}
		
		if (http instanceof LojasConnection) {
			// Assumes the connection's result is a list of Loja. cacheLojas then saves and shows
			// it before the dialog is dismissed.
			ArrayList<Loja> lojas = (ArrayList<Loja>) http.getResult();
			cacheLojas(lojas);
		}

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// Tracks the screen under the resolved area name, so expansion and default areas are
		// reported apart.
		AnalyticsTracker.trackScreen(this, getAreaName());
	}
}
