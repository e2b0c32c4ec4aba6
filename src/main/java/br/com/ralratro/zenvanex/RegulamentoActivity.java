package br.com.ralratro.zenvanex;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.model.Promocao;

import app.ui.listeners.AnalyticsActivity;

/**
 * Rules of a promotion (extra "promocao", its regulamento url). With "somenteLeitura" false it is a
 * step of joining: the accept button ends it with RESULT_OK and leaving ends it with
 * RESULT_CANCELED, so PromocaoActivity only goes on after an acceptance.
 */
public class RegulamentoActivity extends AnalyticsActivity {

    public Promocao promocao;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        promocao = getIntent().getParcelableExtra("promocao");
        boolean somenteLeitura = getIntent().getBooleanExtra("somenteLeitura", true);
        setResult(RESULT_CANCELED);

        setContentView(R.layout.regulamento);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_regulamento);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());

        if (!somenteLeitura) {
            findViewById(R.id.aceitarButton).setVisibility(View.VISIBLE);
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (promocao != null && promocao.regulamento != null) {
            webView.loadUrl(promocao.regulamento);
        }
    }

    public void aceitar(View v) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
