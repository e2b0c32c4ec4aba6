/*
 * Asks the user to authorize special offers and records the answer per client. With no account
 * cookie, Enter shows logged-out texts and opens account registration with request code 4000; a
 * RESULT_OK coming back from it accepts the offers. With a cookie, Enter accepts at once.
 * Accepting and cancelling both find the client id in the "cliente" preferences, write a flag into
 * a preferences file named by that id, set the result and finish. The Cancel button and the back
 * key both take the cancel path.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import com.google.android.material.snackbar.Snackbar;

import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import permission.PermissionChecker;

import analytics.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class IntervencaoFullLabActivity extends NavigationActivity {

	/**
	 * Passed as the SharedPreferences mode; 0 is Context.MODE_PRIVATE.
	 */
	private static final int NO_CODE = 0;

	public Button entrarButton;
	public Button cancelarButton;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.intervencao_full_lab);
		
		final TextView descricao = (TextViewCustomFont) findViewById(R.id.descricao_ofertas_especiais);
		entrarButton = (Button) findViewById(R.id.entrarButton);
		cancelarButton = (Button) findViewById(R.id.cancelarButton);
		
		final String accountCookie = AccountStorage.getAccountCookie(this);
		// An empty cookie is treated as logged out, which swaps the description and the button
		// text and sends Enter to registration.
		if (accountCookie.equalsIgnoreCase("")) {
			descricao.setText(getString(R.string.fulllab_descricao_autoriza_ofertas_especiais_deslogado,
					getString(R.string.app_name)));
			entrarButton.setText(getString(R.string.fulllab_autorizar_ofertas_especiais_deslogado));
			entrarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent irParaCadastro = new Intent(getApplicationContext(),
							RalratroApp.sdkManager.resolve(CadastrarContaActivity.class).getClass());
					irParaCadastro.putExtra("index_tela", 106);
					// Request code 4000 is the one onActivityResult checks before accepting.
					startActivityForResult(irParaCadastro, 4000);
				}
			});
		} else {
			entrarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aceitarOfertasEspeciais();
				}
			});
		}
		
		cancelarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelarOfertasEspeciais();
			}
		});
	}

	@Override
	public final void onBackPressed() {
		// Back closes the screen through super and also records a cancellation and a
		// RESULT_CANCELED result.
		super.onBackPressed();
		cancelarOfertasEspeciais();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as leaving registration without finishing it, are
		// ignored and the screen stays open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4000:
				aceitarOfertasEspeciais();
				break;
			}
		}
	}

	public final void aceitarOfertasEspeciais() {
		final SharedPreferences cliente = getSharedPreferences("cliente", NO_CODE);
		JSONObject objetoCliente;
		// The client is stored as JSON text under "cliente_objeto"; a missing value gives "",
		// which JSONObject rejects, so the fallback is an empty object.
		try {objetoCliente = new JSONObject(cliente.getString("cliente_objeto", ""));} catch (JSONException e) {objetoCliente = new JSONObject();}

		int cliente_id = 0;
		// Without an "id" the id stays 0, so the flag lands in a preferences file named "0"; a
		// client with id 42 writes to the file "42".
		try {cliente_id = objetoCliente.getInt("id");} catch (JSONException e) {}

		final SharedPreferences cliente_cod = getSharedPreferences(String.valueOf(cliente_id), NO_CODE);
		final SharedPreferences.Editor editor = cliente_cod.edit();
		editor.putBoolean("aceitouAutorizacaoDadosFullLab", true);
		// apply saves asynchronously, so finishing right afterwards does not wait for the disk
		// write.
		editor.apply();
		
		// Besides the per-client flag, a general offers permission is stored through
		// PermissionChecker.
		PermissionChecker.putBoolean(this, "aceitarOfertasGerais", true);

		// The result is set before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK);

		Toast.makeText(getApplicationContext(), R.string.fulllab_sucesso_autorizacao_ofertas_especiais, Toast.LENGTH_LONG).show();
		finish();
	}

	public final void cancelarOfertasEspeciais() {
		final SharedPreferences cliente = getSharedPreferences("cliente", NO_CODE);
		JSONObject objetoCliente;
		try {objetoCliente = new JSONObject(cliente.getString("cliente_objeto", ""));} catch (JSONException e) {objetoCliente = new JSONObject();}

		int cliente_id = 0;
		try {cliente_id = objetoCliente.getInt("id");} catch (JSONException e) {}

		final SharedPreferences cliente_cod = getSharedPreferences(String.valueOf(cliente_id), NO_CODE);
		final SharedPreferences.Editor editor = cliente_cod.edit();
		// Cancelling writes a different key and leaves any earlier
		// "aceitouAutorizacaoDadosFullLab" value untouched.
		editor.putBoolean("cancelouAutorizacaoDadosFullLab", true);
		editor.apply();
		
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_ofertas_exclusivas_beacon));
	}
}
