package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.model.Cliente;
import app.ui.NavigationActivity;
import app.ui.PartnerAuthorizationActivity;
import app.ui.RalratroApp;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import analytics.AnalyticsTracker;
import cupons.CupomActivatorRemote;

/**
 * The mall's parking screen (menu item and home tile): hosts the ticket lookup of the parking
 * partner chosen by the manifest meta-data PAGAMENTO_DISPONIVEL — WPS (pagamento_wps, the parking
 * framework's lookup), NEPOS (pagamento_nepos_pagpark) or Linkc (any other value). NEPOS pays with
 * the client's Nepos identity, which its consent (PartnerAuthorizationActivity) creates: a client
 * whose sharing with Nepos is not in force is asked for it first, and without it the screen closes.
 */
public class EstacionamentoActivity extends NavigationActivity {

	/** Request code of the Nepos consent. */
	public static final int REQUEST_CONSENTIMENTO_NEPOS = 101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estacionamento);

		int pagamento = getPagamentoDisponivel(this);
		// After recreation the fragment manager restores the fragment already added
		if (savedInstanceState == null) {
			if (pagamento == getResources().getInteger(R.integer.pagamento_wps)) {
				CupomActivatorRemote.getRemote(this).abrirWps(this, null, getSupportFragmentManager(), R.id.estacionamento_container);
			} else if (pagamento != getResources().getInteger(R.integer.pagamento_nepos_pagpark)) {
				mostrarConsulta(EstacionamentoLinkcFragment.class);
			} else if (new Cliente(this).isCompartilhamentoAtivo()) {
				mostrarConsulta(EstacionamentoNEPOSFragment.class);
			} else {
				startActivityForResult(new Intent(this, RalratroApp.sdkManager.resolve(PartnerAuthorizationActivity.class).getClass()),
						REQUEST_CONSENTIMENTO_NEPOS);
			}
		}
	}

	/** The partner's ticket lookup, in the screen's container. */
	private void mostrarConsulta(Class<? extends Fragment> fragmentClass) {
		Fragment fragment = (Fragment) RalratroApp.sdkManager.resolve(fragmentClass);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.estacionamento_container, fragment)
				.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CONSENTIMENTO_NEPOS) {
			if (resultCode == RESULT_OK) {
				mostrarConsulta(EstacionamentoNEPOSFragment.class);
			} else {
				finish();
			}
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
	public static int getPagamentoDisponivel(Context context) {
		int pagamento = context.getResources().getInteger(R.integer.sem_pagamento);
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				pagamento = applicationInfo.metaData.getInt("PAGAMENTO_DISPONIVEL", pagamento);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pagamento;
	}
}
