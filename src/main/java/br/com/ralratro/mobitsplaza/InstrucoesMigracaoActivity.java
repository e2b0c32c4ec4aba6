/*
 * Shows an instructions screen with a terms checkbox and returns a result to the activity that
 * opened it. Next logs "exibir_tutorial_concluido" with the "yes" success string and finishes with
 * RESULT_OK. The cancel text logs the same event with the "no" string and finishes with
 * RESULT_CANCELED. The terms text opens the terms-of-use screen without leaving this one, and
 * ticking the checkbox enables or disables Next.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import analytics.AnalyticsTracker;

public class InstrucoesMigracaoActivity extends NavigationActivity {

	public TextView cancelarTextView;
	public TextView termoTextView;
	public CheckBox termoCheckBox;
	public Button proximoButton;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instrucao_migracao);
		
		cancelarTextView = (TextView) findViewById(R.id.instrucao_migracao_cancelar);
		termoTextView = (TextView) findViewById(R.id.instrucao_migracao_termo);
		proximoButton = (Button) findViewById(R.id.instrucao_migracao_proximo);
		termoCheckBox = (CheckBox) findViewById(R.id.instrucao_migracao_termo_check);
		
		// Logging happens before setResult and finish, so the event is sent even though the screen
		// closes right after.
		proximoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("categoria", truncate(getString(R.string.ga_fidelidade)));
				params.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
				analytics.logEvent("exibir_tutorial_concluido", params);

				setResult(RESULT_OK);
				finish();
				
			}
		});
		cancelarTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("categoria", truncate(getString(R.string.ga_fidelidade)));
				params.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
				analytics.logEvent("exibir_tutorial_concluido", params);
				
				setResult(RESULT_CANCELED);
				finish();
				
			}
		});
		termoTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("categoria", truncate(getString(R.string.ga_fidelidade)));
				analytics.logEvent("exibir_termos", params);

				// The target class comes from the instance that sdkManager resolves for
				// TermoDeUsoActivity, so the activity started can be a subclass or replacement.
				Intent irParaTermosDeUso = new Intent(getApplicationContext(),
						RalratroApp.sdkManager.resolve(TermoDeUsoActivity.class).getClass());
				irParaTermosDeUso.putExtra("VERTERMO", true);
				// The terms page URL is the configured base_url plus a fixed path, so changing
				// base_url moves it too.
				irParaTermosDeUso.putExtra("URL", getString(R.string.base_url) + "/docs/termos_conta_shopping.html");
				startActivity(irParaTermosDeUso);
				
			}
		}) ;
		// Next only follows the checkbox after a click, so its state before the first click comes
		// from the layout.
		termoCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked already holds the new state inside the click handler, so checking
				// enables Next and unchecking disables it.
				proximoButton.setEnabled(termoCheckBox.isChecked());
			}
		});
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// Tracked in onResume, so the screen is counted again each time the user comes back from
		// the terms page.
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_instrucao_fidelidade));

	}

}
