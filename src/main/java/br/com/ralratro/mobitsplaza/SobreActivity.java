/*
 * Sets the about layout and shows the mall name from a string resource. It asks PackageManager for
 * this app's own package info and formats its versionName into the sobre_versao string.
 */
package br.com.ralratro.mobitsplaza;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import analytics.AnalyticsTracker;

import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * "Sobre" (menu item menu_sobre): the mall's name and the installed app version.
 */
public class SobreActivity extends NavigationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sobre);

		((TextView) findViewById(R.id.sobre_nome)).setText(R.string.nome_extenso_shopping);

		String versao;
		try {
			versao = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versao = "";
		}
		((TextView) findViewById(R.id.sobre_versao)).setText(getString(R.string.sobre_versao, versao));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so each return to this screen is reported again.
		AnalyticsTracker.trackScreen(this, getString(R.string.mainmenu_sobre));
	}
}
