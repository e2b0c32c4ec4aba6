/*
 * Loads a fixed terms page into the WebView and hides the spinner once the page finishes. Tapping
 * accept logs an analytics event, shows a blocking progress dialog and starts an AccountRequest
 * with the stored account cookie. This activity is that request's ConnectionListener. On success
 * it saves the returned Cliente and finishes; on an error it shows a toast. onDestroy cancels any
 * request still pending.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.model.Cliente;
import app.network.AccountRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * The mall's term of use for the account (base_url + /docs/termos_conta_shopping.html).
 * With "aceitar_termo" the user must accept it: the acceptance is sent to the server
 * (AccountRequest mode 0), the returned client is saved and the screen ends with RESULT_OK;
 * leaving without accepting ends it with RESULT_CANCELED. With "VERTERMO" it is only read.
 */
public class TermoDeUsoRalratroPlazaActivity extends NavigationActivity implements ConnectionListener {

	public WebView webView;
	public ProgressBar progressBar;
	public Button botaoAceitar;
	public ProgressDialog progressDialog;
	public AccountRequest aceiteRequest;
	public boolean aceitarTermo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termo_de_uso);

		webView = (WebView) findViewById(R.id.termo_de_uso_webview);
		progressBar = (ProgressBar) findViewById(R.id.termo_de_uso_progress);
		botaoAceitar = (Button) findViewById(R.id.termo_de_uso_bt_aceitar);

		Intent intent = getIntent();
		// "VERTERMO" takes precedence: if both extras are true, the accept button stays hidden.
		aceitarTermo = intent.getBooleanExtra("aceitar_termo", false) && !intent.getBooleanExtra("VERTERMO", false);
		botaoAceitar.setVisibility(aceitarTermo ? View.VISIBLE : View.GONE);
		// The result is set to CANCELED up front, so any exit other than the success callback
		// reports a cancellation.
		setResult(RESULT_CANCELED);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String loadedUrl) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getString(R.string.base_url) + "/docs/termos_conta_shopping.html");
	}

	public void onClickAceitarTermo(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncate(getString(R.string.ga_conta_shopping)));
		analytics.logEvent("aceitar_termos", bundle);

		// The dialog cannot be cancelled, which stops a second tap from starting another request
		// while one is running.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
		progressDialog.setCancelable(false);
		aceiteRequest = new AccountRequest(this, AccountStorage.getAccountCookie(this), 0);
		aceiteRequest.start();
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		// The success path depends on the task result being a Cliente; the cast fails otherwise.
		dismissProgress();
		((Cliente) task.getResult()).save(this);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		dismissProgress();
		// Only the -401 branch closes the screen, still with RESULT_CANCELED. The other errors
		// leave it open, so the user can tap accept again.
		if (task.error.getCode() == -401) {
			// Expired session: the caller treats a non-OK result as a sign-out
			Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_LONG).show();
			finish();
		} else if (task.error.getMessage() == null || task.error.getMessage().isEmpty()) {
			Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, task.error.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The isShowing check skips a dialog that was never created or is already gone.
	 */
	public final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// The pending request is cancelled before the activity is torn down, so it cannot call
		// back into a destroyed screen.
		if (aceiteRequest != null) {
			aceiteRequest.cancelRequest();
			aceiteRequest = null;
		}
		super.onDestroy();
	}
}
