/*
 * Hosts a ListarCuponsFragment for the store passed in the intent and handles taps on its coupons.
 * onCreate reads the store and the veioDaLoja flag and titles the action bar with the store's
 * name. It adds the fragment only on first creation, because the fragment manager restores it
 * after recreation. A selected coupon is logged as a list-item event and opened in the resolved
 * coupon screen.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import analytics.AnalyticsTracker;
import app.model.Cupom;
import app.model.Loja;
import app.ui.NavigationActivity;
import app.ui.RalratroApp;

/**
 * The coupons of one store (extra "loja"); opened from the store screen ("veioDaLoja"), to which
 * up goes back. A coupon opens the coupon screen.
 */
public class ListarCuponsTipoActivity extends NavigationActivity implements ListarCuponsFragment.CouponListener {

	public Loja loja;
	public boolean veioDaLoja;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_cupons_tipo);
		loja = getIntent().getParcelableExtra("loja");
		veioDaLoja = getIntent().getBooleanExtra("veioDaLoja", false);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			if (loja != null) {
				getSupportActionBar().setTitle(getString(R.string.lista_cupons_loja, loja.nome));
			}
		}
		if (savedInstanceState == null) {
			// Resolved through sdkManager, so a flavour can supply a subclass. The possibly null
			// store reaches the fragment's onCreate as its "loja" argument.
			ListarCuponsFragment fragment = (ListarCuponsFragment) RalratroApp.sdkManager.resolve(ListarCuponsFragment.class);
			Bundle args = new Bundle();
			args.putParcelable("loja", loja);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.lista_cupons_tipo_frag, fragment).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a store, the screen name is just the coupon label, for example "<label>" rather
		// than "<label> - <store>".
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_cupom) + (loja != null ? " - " + loja.nome : ""));
	}

	@Override
	public void onCouponSelected(Cupom cupom) {
		Bundle params = new Bundle();
		params.putString("categoria", truncate(getString(R.string.ga_cupom)));
		params.putString("item_id", truncate(String.valueOf(cupom.id)));
		params.putString("item_nome", truncate(cupom.titulo));
		analytics.logEvent("selecionar_item_na_lista", params);

		Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(VerCupomActivity.class).getClass());
		intent.putExtra("cupom", (Parcelable) cupom);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Coming from the store screen, up just finishes this activity, which returns to that
		// screen. Otherwise the base class handles up.
		if (item.getItemId() == android.R.id.home && veioDaLoja) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
