package br.com.ralratro.mobitsplaza;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ui.NavigationActivity;
import app.ui.RalratroApp;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import analytics.AnalyticsTracker;

/**
 * The mall's parking screen (menu item and home tile): hosts the ticket lookup of the parking
 * partner chosen by the manifest meta-data PAGAMENTO_DISPONIVEL — NEPOS (pagamento_nepos_pagpark)
 * or Linkc (any other value).
 */
public class EstacionamentoActivity extends NavigationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estacionamento);

		// After recreation the fragment manager restores the fragment already added
		if (savedInstanceState == null) {
			Class<? extends Fragment> fragmentClass = getPagamentoDisponivel() == getResources().getInteger(R.integer.pagamento_nepos_pagpark)
					? EstacionamentoNEPOSFragment.class : EstacionamentoLinkcFragment.class;
			Fragment fragment = (Fragment) RalratroApp.sdkManager.resolve(fragmentClass);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.estacionamento_container, fragment)
					.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_estacionamento));
	}

	/**
	 * The payment partner configured in the manifest; sem_pagamento when there is none.
	 */
	public final int getPagamentoDisponivel() {
		int pagamento = getResources().getInteger(R.integer.sem_pagamento);
		try {
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				pagamento = applicationInfo.metaData.getInt("PAGAMENTO_DISPONIVEL", pagamento);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pagamento;
	}
}
