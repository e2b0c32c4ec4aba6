package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Shows a site inside the app. Extras: "url" (the page), "titulo" (optional screen title),
 * "veioDePush" and "textoNotificacao" when it was opened from a push notification.
 */
public class ExibirSiteActivity extends NavigationActivity {

	public WebView webView;
	public ProgressBar progressBar;
	public String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exibir_site);

		webView = (WebView) findViewById(R.id.exibir_site_webview);
		progressBar = (ProgressBar) findViewById(R.id.exibir_site_progress);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String loadedUrl) {
				progressBar.setVisibility(View.GONE);
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			String titulo = intent.getStringExtra("titulo");
			if (titulo != null) {
				setTitle(titulo);
				updateMenuTitle(titulo);
			}

			// Opened from a push notification: records the opening of that notification
			if (intent.getBooleanExtra("veioDePush", false)) {
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncate(getString(R.string.ga_notificacao)));
				bundle.putString("mensagem", truncate(intent.getStringExtra("textoNotificacao")));
				analytics.logEvent("abrir_notificacao", bundle);
			}
		}

		if (url != null && !url.isEmpty()) {
			webView.loadUrl(url);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Goes back inside the site before leaving the screen
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
