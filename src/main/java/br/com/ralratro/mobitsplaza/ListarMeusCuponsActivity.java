/*
 * Loads the signed-in client's issued coupons, which arrive already grouped, and shows them in one
 * sectioned list. carregar cancels any running request, replaces the progress dialog and starts an
 * IssuedCouponsRequest held in loader. The success callback installs a new IssuedCouponListAdapter
 * and shows the empty message when every group is empty. The error callback either ends an expired
 * session or shows a Snackbar. Reloads happen on creation, on a new intent and when the coupon
 * screen returns result 2, and onDestroy cancels the pending request and dismisses the dialog.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import analytics.AnalyticsTracker;
import app.adapters.IssuedCouponListAdapter;
import app.model.Coupon;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.IssuedCouponsRequest;
import app.session.AccountStorage;
import app.session.CouponGroup;
import app.ui.MeusCuponsCancelListener;
import app.ui.NavigationActivity;
import app.ui.RalratroApp;

/**
 * The client's issued coupons grouped by status (GET /api/v2/cupons_emitidos.json). A tap opens
 * the coupon in CupomActivity; a result 2 (coupon changed) reloads the list.
 */
public class ListarMeusCuponsActivity extends NavigationActivity implements ConnectionListener {

	public HttpTask loader;
	public ProgressDialog progresso;
	public ArrayList<CouponGroup> grupos = new ArrayList<CouponGroup>();
	public ListView lista;
	public IssuedCouponListAdapter adapter;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_meus_cupons);
		lista = (ListView) findViewById(R.id.meus_cupons_lista);
		lista.setOnItemClickListener((parent, view, position, id) -> {
			Object item = adapter.getItem(position);
			// Section headers are not coupons.
			if (item instanceof Coupon) {
				abrirCupom((Coupon) item);
			}
		});
		carregar();
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// CupomActivity comes back here (CLEAR_TOP) after a coupon changed.
		carregar();
	}

	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_cupom_emitido));
	}

	public final void carregar() {
		if (loader != null) {
			// A reload cancels the previous request before loader is replaced, which would
			// otherwise leave that request running unreferenced.
			loader.cancelRequest();
		}
		// Dismissed first so that a reload does not stack a second dialog on top of the first.
		if (progresso != null && progresso.isShowing()) {
			progresso.dismiss();
		}
		progresso = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progresso.setCancelable(true);
		progresso.setOnCancelListener(new MeusCuponsCancelListener(this));
		loader = new IssuedCouponsRequest(this, this, AccountStorage.getAccountCookie(this));
		loader.start();
	}

	public final void abrirCupom(Coupon cupom) {
		adapter.selectedCoupon = cupom;
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(CupomActivity.class).getClass());
		intent.putExtra("cupomEmitido", cupom);
		intent.putExtra("paraRestage", false);
		// Request code 2 is the one onActivityResult checks for.
		startActivityForResult(intent, 2);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 2. Any other result, including RESULT_CANCELED from a back press,
		// keeps the current list.
		if (requestCode == 2 && resultCode == 2) {
			carregar();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void conexaoRetornouComSucesso(HttpTask task) {
		if (progresso != null && progresso.isShowing()) {
			progresso.dismiss();
		}
		loader = null;
		grupos = (ArrayList<CouponGroup>) task.getResult();
		adapter = new IssuedCouponListAdapter(this, grupos);
		lista.setAdapter(adapter);
		// Starts at true and ANDs each group's emptiness, so the message shows only when all
		// groups are empty. With groups of sizes 0 and 3 it is hidden; with no groups at all,
		// vazio stays true and the message shows.
		boolean vazio = true;
		for (CouponGroup grupo : grupos) {
			vazio &= grupo.coupons.isEmpty();
		}
		findViewById(R.id.meus_cupons_vazio).setVisibility(vazio ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void conexaoRetornouComErro(HttpTask task) {
		if (progresso != null && progresso.isShowing()) {
			progresso.dismiss();
		}
		loader = null;
		// -401: the session ended; the client is signed out and sent home.
		if (task.error.getCode() == -401) {
			// The session is cleared before the dialog appears, so it is gone even before the user
			// presses OK. The dialog cannot be cancelled, so OK, which calls setupHelper, is its
			// only way out.
			AccountStorage.logout(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok, (dialog, which) -> setupHelper(this));
			builder.show();
			return;
		}
		String mensagem = task.error.getMessage();
		// A blank error message falls back to the generic connection error text.
		Snackbar.make(lista, mensagem.isEmpty() ? getString(R.string.erro_conexao_generico) : mensagem,
				Snackbar.LENGTH_LONG).show();
	}

	@Override
	public final void onDestroy() {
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
