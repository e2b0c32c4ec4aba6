/*
 * Runs the parking-partner account migration step. The next button sends the stored client object
 * and the push token through a TokenLoginRequest, and the request reports back through the two
 * ConnectionListener callbacks. A successful reply whose client id is 0 clears the stored object
 * and opens account registration for result, and an OK from that screen is passed on. Any other
 * success saves the returned cookie, clears the object and finishes with RESULT_OK. Errors only
 * show a toast and log, leaving the screen open for another try, while the cancel text finishes
 * with RESULT_CANCELED.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import analytics.AnalyticsTracker;
import app.model.Cliente;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.TokenLoginRequest;
import app.session.AccountStorage;

public final class MigrationInstructionActivity extends NavigationActivity implements ConnectionListener {

	public TextView cancelButton;
	public ProgressDialog progressDialog;
	/**
	 * Kept so onDestroy can cancel a request still in flight; it is null before the first tap and
	 * after destruction.
	 */
	public TokenLoginRequest migrationTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instrucao_migracao_ntk);

		cancelButton = (TextView) findViewById(R.id.instrucao_migracao_ntk_cancelar);
		Button nextButton = (Button) findViewById(R.id.instrucao_migracao_ntk_proximo);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
				params.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
				analytics.logEvent("exibir_tutorial_iniciado", params);

				progressDialog = ProgressDialog.show(MigrationInstructionActivity.this, null,
						getString(R.string.autenticando), true);
				// Not cancelable, so the dialog stays until one of the connection callbacks
				// dismisses it.
				progressDialog.setCancelable(false);

				migrationTask = new TokenLoginRequest(MigrationInstructionActivity.this, AccountStorage
						.getAccountCookie(MigrationInstructionActivity.this));

				final SharedPreferences prefs = getSharedPreferences("cliente_ntk", 0);
				// An empty string is sent as ntkJson when no client object was stored.
				final String objeto = prefs.getString("cliente_ntk_objeto", "");

				migrationTask.ntkJson = objeto;
				migrationTask.token = RalratroApp.getGcmToken(MigrationInstructionActivity.this);
				migrationTask.start();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
				params.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
				analytics.logEvent("cancelar_tutorial", params);

				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public final void onDestroy() {
		// Cancels any pending request before the activity goes away, then drops the reference.
		if (migrationTask != null) {
			migrationTask.cancelRequest();
			migrationTask = null;
		}

		super.onDestroy();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the registration screen started from the success callback. The
		// activity finishes whatever that screen returns, but passes RESULT_OK on only when
		// registration succeeded; otherwise the result set so far stands.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
			}

			finish();
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(HttpTask task) {
		// progressDialog is assigned by the next button before the request starts, so it is
		// present whenever a callback arrives.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Cliente cliente = (Cliente) task.getResult();
		// The client is saved before its id is checked, so it is stored in both branches.
		cliente.save(this);

		// An id of 0 is logged as the client having no shopping account, and it sends the user to
		// registration instead of finishing.
		if (cliente.getId() == 0) {
			Bundle params = new Bundle();
			params.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
			params.putString("mensagem", truncate(getString(R.string.ga_cliente_conta_shopping_nao_existente)));

			analytics.logEvent("login_concluido", params);

			final SharedPreferences clienteNtk = getSharedPreferences("cliente_ntk", Context.MODE_PRIVATE);
			final SharedPreferences.Editor prefsEditor = clienteNtk.edit();
			prefsEditor.remove("cliente_ntk_objeto");
			prefsEditor.commit();

			// The concrete activity class comes from sdkManager.resolve, and the cadastro_ntk
			// extra is set to true for that screen.
			Intent intent = new Intent(MigrationInstructionActivity.this, RalratroApp.sdkManager.resolve(CadastroContaActivity.class).getClass());
			intent.putExtra("cadastro_ntk", true);
			startActivityForResult(intent, 1);
		} else {
			Bundle params = new Bundle();
			params.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));

			analytics.logEvent("login_concluido", params);

			AccountStorage.saveAccountCookie(this, task.cookie);
			// Migrated: the stored NTK object goes, so the home screen does not open this again.
			getSharedPreferences("cliente_ntk", Context.MODE_PRIVATE).edit().remove("cliente_ntk_objeto").commit();
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public final void conexaoRetornouComErro(HttpTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Code -409 shows the server's own message, logged as an already existing client; every
		// other error shows a generic connection message. Neither branch finishes the activity.
		if (task.error.getCode() == -409) {
			Toast.makeText(this, task.error.getMessage(), Toast.LENGTH_LONG).show();

			Bundle params = new Bundle();
			params.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
			params.putString("mensagem", truncate(getString(R.string.ga_erro_cliente_ja_existente)));

			analytics.logEvent("login_concluido", params);
		} else {
			Bundle params = new Bundle();
			params.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
			params.putString("mensagem", truncate(getString(R.string.ga_erro_no_login_conta_shopping)));

			analytics.logEvent("login_concluido", params);

			Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		AnalyticsTracker.trackScreen(this, getString(R.string.ga_instrucao_migracao_parceiro_estacionamento));
	}
}
