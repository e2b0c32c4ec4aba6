package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Shows a term of use from the "URL" extra. With "VERTERMO" the term is only read; otherwise the
 * accept button ends the screen with RESULT_OK (the caller records the acceptance) and leaving
 * without accepting ends it with RESULT_CANCELED.
 */
public class TermoDeUsoActivity extends NavigationActivity {

	public WebView webView;
	public ProgressBar progressBar;
	public Button botaoAceitar;
	public boolean apenasVisualizar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termo_de_uso);

		webView = (WebView) findViewById(R.id.termo_de_uso_webview);
		progressBar = (ProgressBar) findViewById(R.id.termo_de_uso_progress);
		botaoAceitar = (Button) findViewById(R.id.termo_de_uso_bt_aceitar);

		Intent intent = getIntent();
		apenasVisualizar = intent.getBooleanExtra("VERTERMO", false);
		String url = intent.getStringExtra("URL");

		botaoAceitar.setVisibility(apenasVisualizar ? View.GONE : View.VISIBLE);
		setResult(RESULT_CANCELED);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String loadedUrl) {
				progressBar.setVisibility(View.GONE);
			}
		});
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	public void onClickAceitarTermo(View view) {
		setResult(RESULT_OK);
		finish();
	}
}
