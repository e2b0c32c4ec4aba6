/*
 * Narrows the inherited coupon list to loyalty coupons by overriding the per-coupon filter, and
 * records its own analytics screen each time it resumes.
 */
package br.com.ralratro.mobitsplaza;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import analytics.AnalyticsTracker;
import app.model.Cupom;

/**
 * Loyalty-program tab: the coupons taken with loyalty points (funcionamento "fidelidade").
 */
public class ListarCuponsFidelidadeFragment extends ListarCuponsFragment {

	@Override
	public boolean isExibido(Cupom cupom) {
		// The literal comes first, so a coupon with a null funcionamento is left out instead of
		// throwing.
		return "fidelidade".equals(cupom.funcionamento);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(getActivity(), getString(R.string.ga_cupons_fidelidade));
	}
}
