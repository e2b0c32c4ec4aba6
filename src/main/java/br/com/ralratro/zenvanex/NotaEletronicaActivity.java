/*
 * Shows an electronic note as a web page. onCreate inflates the layout and configures the WebView,
 * then loads the URL from the "nota" extra and fills the same approved/rejected/pending status
 * block as the photo screen. configureWebView attaches the clients that drive the progress bar, so
 * it must run after progressBar and webView are assigned and before the first loadUrl. The refresh
 * menu item reloads the stored note's URL. A layout inflation failure whose message mentions XML
 * shows a toast and closes the screen.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.zenvanex.model.Nota;

import app.ui.listeners.AnalyticsActivity;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

import java.util.Locale;

public class NotaEletronicaActivity extends AnalyticsActivity
{
    /**
     * Kept in a field so the refresh action can reload its URL after onCreate.
     */
    public Nota nota;
    public ProgressBar progressBar;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            setContentView(R.layout.nota_eletronica);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.ep_nota);
            setSupportActionBar(toolbar);

            // view para botao de voltar da toolbar
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The WebView reports progress from 0 to 100, matching this maximum.
            progressBar.setMax(100);

            webView = (WebView) findViewById(R.id.webview);
            // Runs before loadUrl so the first page load already updates the progress bar.
            configureWebView();

            // carrega parametros passados pela activity anterior
            if (getIntent() != null)
            {
                nota = getIntent().getParcelableExtra("nota");

                webView.loadUrl(nota.getUrl());

                // carrega o status
                ImageView statusImageView = (ImageView) findViewById(R.id.statusImageView);
                TextView motivoTextView = (TextView) findViewById(R.id.motivoTextView);
                TextView dataTextView = (TextView) findViewById(R.id.dataTextView);

                // Approval is checked first. A decision date without approval means rejected;
                // otherwise the note is pending and only the sent date is shown.
                if (nota.isAprovado())
                {
                    statusImageView.setImageResource(R.drawable.ico_aprovado);
                    motivoTextView.setTextColor(getResources().getColor(R.color.nota_aprovada));
                    motivoTextView.setText(R.string.ep_nota_aprovada);
                    dataTextView.setText(getString(R.string.ep_enviada_em, nota.getDataEnvio() + " - " + getString(R.string.ep_aprovada_em, nota.getDataDecisao())));
                }
                else if (nota.getDataDecisao() != null)
                {
                    statusImageView.setImageResource(R.drawable.ico_reprovado);
                    motivoTextView.setTextColor(getResources().getColor(R.color.nota_reprovada));
                    motivoTextView.setText(nota.getMotivo().toLowerCase(Locale.getDefault()));
                    dataTextView.setText(getString(R.string.ep_enviada_em, nota.getDataEnvio() + " - " + getString(R.string.ep_reprovada_em, nota.getDataDecisao())));
                }
                else
                {
                    dataTextView.setText(getString(R.string.ep_enviada_em, nota.getDataEnvio()));
                }
            }
        }
        catch (InflateException ex)
        {
            // Only inflation errors whose message contains "XML" close the screen. Other
            // InflateExceptions are caught with no further action, and the activity stays open.
            if (ex.getMessage() != null)
            {
                if (ex.getMessage().contains("XML")) // erro no WebView
                {
                    Toast.makeText(this, R.string.ep_erro_webview, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Metodo para configurar o webview
     */
    public void configureWebView()
    {
        WebSettings settings = webView.getSettings();
        // JavaScript, script-opened windows and DOM storage are enabled for the page. Cookies are
        // cleared at the end of this method, so each configuration starts without stored cookies.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);

                // Each new page shows the bar and resets it to 0. onProgressChanged fills in the
                // values in between, and onPageFinished sets 100 and hides the bar.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loads the link in this same WebView, so navigation stays inside the screen.
                view.loadUrl(url);
                return false;
            }
        });

        // atualiza a barra de progresso
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);

                progressBar.setProgress(newProgress);
            }

            // The empty override ignores page titles, so the toolbar keeps its note title.
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
            }
        });

        // limpa os cookies
        CookieManager.getInstance().removeAllCookies(null);
        // flush writes the cookie removal above to persistent storage.
        CookieManager.getInstance().flush();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_atualizar, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
            return true;
        } else if (id == R.id.action_atualizar)
        {
            // Refresh reloads the original note URL, not whatever page the user has navigated to.
            webView.loadUrl(nota.getUrl());
            return true;
        } else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_nota));
    }
}
