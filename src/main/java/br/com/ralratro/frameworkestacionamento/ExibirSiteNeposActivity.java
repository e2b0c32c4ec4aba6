package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.parking.ui.BaseActivity;

/**
 * The Nepos card-registration page ("url", titled "titulo"). When the page sends the browser to
 * the redirect address given in TokenizationRequest the card was submitted: the screen closes with
 * RESULT_OK so the caller starts polling for the card.
 */
public class ExibirSiteNeposActivity extends BaseActivity {
    private static final String URL_RETORNO = "https://www.pagamento.example/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("titulo"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(URL_RETORNO)) {
                    setResult(RESULT_OK, new Intent().putExtra("url", url));
                    finish();
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
