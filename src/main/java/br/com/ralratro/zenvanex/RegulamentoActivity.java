package br.com.ralratro.zenvanex;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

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

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitle(R.string.ep_regulamento);
        layout.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        if (!somenteLeitura) {
            Button aceitarButton = new Button(this);
            aceitarButton.setText(R.string.ep_aceitar_regulamento);
            aceitarButton.setOnClickListener(v -> {
                setResult(RESULT_OK);
                finish();
            });
            layout.addView(aceitarButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setContentView(layout);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (promocao != null && promocao.regulamento != null) {
            webView.loadUrl(promocao.regulamento);
        }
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
