/*
 * Asks for a printer code and sends a print request for the promotion passed in the Intent. The
 * print button is enabled only while the code field has text. Pressing it shows a blocking
 * progress dialog and starts PrintCouponsRequest with this activity as listener. On success the
 * returned print data is copied into the promotion, which is handed to SucessoImpressaoActivity;
 * when that screen returns, this one finishes too. Failures show an error dialog.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import br.com.ralratro.zenvanex.model.Promocao;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.zenvanex.api.ApiTask;
import app.zenvanex.api.PrintCouponsRequest;
import app.ui.listeners.AnalyticsActivity;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

public class CodigoImpressaoActivity extends AnalyticsActivity implements ApiTask.ApiTaskListener {
	public ProgressDialog progressDialog;
	/**
	 * Promotion read from the promocao extra; it stays null when the Intent has no such extra.
	 */
	public Promocao promotion;
	public EditText printerCodeInput;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes on any return from the success screen, whatever the request or result code, so
		// the user goes back past the code entry.
		finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.codigo_impressao);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.ep_impressao);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Recuperar cupom
		if (getIntent() != null) {
			promotion = getIntent().getParcelableExtra("promocao");
		}

		printerCodeInput = (EditText) findViewById(R.id.codigoImpressora);
		printerCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Button button = (Button) findViewById(R.id.botaoImprimir);
				// Enables printing only for non-empty text; whitespace alone still counts as text.
				if (s != null && s.length() > 0) {
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Focus together with SOFT_INPUT_STATE_VISIBLE opens the keyboard as soon as the screen
		// shows.
		printerCodeInput.requestFocus();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home)
			return super.onOptionsItemSelected(item);

		finish();

		return true;
	}

	@Override
	public final void onResume() {
		super.onResume();

		AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_codigo_impressao_app));
	}


	@Override
	public final void onSuccess(ApiTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Promocao result = (Promocao) task.getResult();
		// Only impressao is taken from the result; the rest of the promotion keeps what came in
		// the Intent.
		promotion.impressao = result.impressao;

		// Chamar proxima tela
		Intent intent = new Intent(this, SucessoImpressaoActivity.class);
		intent.putExtra("promocao", promotion);
		// Started for a result so that its return reaches onActivityResult, which closes this
		// screen.
		startActivityForResult(intent, 0);
	}

	public void imprimir(View v) {
		// Non-cancellable; onSuccess and onFailure dismiss it, and both rely on it having been
		// created here.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde_localizando_impressora), true);
		progressDialog.setCancelable(false);

		String code = printerCodeInput.getText().toString();
		// The code is sent exactly as typed, without trimming.
		new PrintCouponsRequest(this, this, promotion, code).start();
	}


	public final void showErrorDialog(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		String title = getString(R.string.ep_erro_imprimir);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);
		// OK only dismisses the dialog, leaving the user on this screen to try again.
		alertDialogBuilder.setPositiveButton(R.string.ep_botao_ok, new DismissClickListener());
		alertDialogBuilder.show();
	}

	@Override
	public final void onFailure(ApiTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		ErroConexaoException error = task.error;

		// Only a code of -400 shows the server's own message; every other code gets the generic
		// unexpected-error text.
		if (error.codigo == -400) {
			showErrorDialog(error.getErrorMessage());
		} else {
			showErrorDialog(getString(R.string.ep_erro_conexao_inesperado));
		}
	}
}
