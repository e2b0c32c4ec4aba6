/*
 * Reads the Promocao extra, titles the toolbar and sets up a WebView with JavaScript enabled. The
 * questionnaire URL loads only when both the promotion and its questionario field are present.
 * Back first moves through the WebView's own page history; the up arrow closes the screen
 * directly.
 */
package br.com.ralratro.zenvanex;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.model.Promocao;

import app.ui.listeners.AnalyticsActivity;

/**
 * The questionnaire a promotion asks for after joining (extra "promocao", its questionario url),
 * answered inside the app's WebView; the user leaves with back or up.
 */
public class QuestionarioWebViewActivity extends AnalyticsActivity {

    public Promocao promocao;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        promocao = getIntent().getParcelableExtra("promocao");

        setContentView(R.layout.questionario_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_questionario);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra or URL leaves the WebView blank instead of failing.
        if (promocao != null && promocao.questionario != null) {
            webView.loadUrl(promocao.questionario);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the questionnaire; only when there is no history
        // left does the activity close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike back, up finishes at once, whatever the WebView history holds.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
