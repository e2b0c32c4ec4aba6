/*
 * Shows the loyalty program's rules page in a WebView and returns the user's accept or decline
 * choice to the caller. When the launching intent marks the user as authenticated, accepting
 * starts a ShoppingDataRequest with the stored account cookie, and the activity waits for its
 * success or error callback before it returns. Otherwise accepting finishes at once with
 * RESULT_OK. Declining, or pressing back, finishes with RESULT_CANCELED and aceiteRegulamento
 * false. Every exit path logs an analytics event that carries a category and a success flag.
 */
package br.com.ralratro.mobitsplaza;

import androidx.appcompat.app.AlertDialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import analytics.AnalyticsTracker;
import app.model.Cliente;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.ShoppingDataRequest;
import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

public class AceiteRegulamentoFidelidadeActivity extends NavigationActivity implements ConnectionListener {

    public WebView webView;

    /**
     * Holds the pending acceptance request, if any, so onDestroy can cancel it.
     */
    public ShoppingDataRequest conexao;

    public ProgressDialog progressDialog;

    /**
     * Read from the launching intent's "autenticado" extra and false when the extra is absent;
     * aceitarTermo uses it to decide whether acceptance needs a server call.
     */
    public boolean autenticado = false;

    public AceiteRegulamentoFidelidadeActivity activity = this;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Only InflateException is caught. If its message mentions XML, the user gets an error
        // dialog whose OK button closes the activity; any other InflateException shows nothing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.aceite_regulamento_fidelidade);

            final Intent intent = getIntent();
            if (intent != null) {
                autenticado = intent.getBooleanExtra("autenticado", false);
            }

            String url = RalratroApp.getBaseUrl() + "/api/v1/fidelidade/regulamento?plataforma=android";
            webView = findViewById(R.id.aceite_regulamento_webview);
            // JavaScript and DOM storage are enabled for the page. Overview mode plus a wide
            // viewport fit the page to the screen width, and pinch zoom works with the on-screen
            // zoom buttons hidden.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);
            // A WebViewClient with no overrides keeps link navigation inside this WebView instead
            // of handing URLs to another app.
            webView.setWebViewClient(new AceiteRegulamentoFidelidadeActivity.RegulamentoWebViewClient());
            webView.loadUrl(url);
        } catch (InflateException ex) {
            if (ex.getMessage() != null && ex.getMessage().contains("XML")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.erro);
                // not cancelable, message set directly
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.erro_webview));
                alertDialog.setNeutralButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });
                alertDialog.show();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_aceite_regulamento_fidelidade));
    }

    @Override
    public final void onDestroy() {
        // Cancels any pending acceptance request before teardown and drops the reference.
        if (conexao != null) {
            conexao.cancelRequest();
            conexao = null;
        }

        super.onDestroy();
    }

    /**
     * With an authenticated user, this shows a non-cancelable progress dialog and starts the
     * request; the result arrives in conexaoRetornouComSucesso or conexaoRetornouComErro. Without
     * authentication nothing is sent: a success event is logged and the caller gets RESULT_OK
     * right away.
     */
    public void aceitarTermo(View view) {
        if (autenticado) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
            progressDialog.setCancelable(false);
            conexao = new ShoppingDataRequest(this, AccountStorage.getAccountCookie(this), 0);
            conexao.start();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncate(getString(R.string.ga_fidelidade)));
            bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("exibir_termos_concluido", bundle);
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    public void recusarTermo(View view) {
        finishWithoutAccepting();
    }

    @Override
    public final void onBackPressed() {
        finishWithoutAccepting();
    }

    /**
     * Shared exit for the decline button and the back key. It logs a failed
     * exibir_termos_concluido event and returns RESULT_CANCELED with aceiteRegulamento false,
     * without contacting the server.
     */
    public final void finishWithoutAccepting() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_fidelidade)));
        bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
        analytics.logEvent("exibir_termos_concluido", bundle);

        Intent intent = new Intent();
        intent.putExtra("aceiteRegulamento", false);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Code -401 is handled as an expired session. The user is logged out, the result becomes
        // RESULT_CANCELED with sessaoExpirada true, and the dialog's OK calls setupHelper. This
        // branch logs aceitar_termos_concluido while the other paths log exibir_termos_concluido,
        // and it does not call finish itself.
        if (task.error.getCode() == -401) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.aviso);
            alertDialog.setMessage(R.string.erro_sessao_expirada);
            alertDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                setupHelper(activity);
            });
            alertDialog.show();

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncate(getString(R.string.ga_fidelidade)));
            bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
            analytics.logEvent("aceitar_termos_concluido", bundle);

            AccountStorage.logout(this);
            Intent intent = new Intent();
            intent.putExtra("sessaoExpirada", true);
            setResult(RESULT_CANCELED, intent);
        } else {
            Snackbar.make(findViewById(R.id.aceite_regulamento_fidelidade_layout), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncate(getString(R.string.ga_fidelidade)));
            bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
            analytics.logEvent("exibir_termos_concluido", bundle);
        }
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_fidelidade)));
        bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
        analytics.logEvent("exibir_termos_concluido", bundle);

        // The task result is cast to Cliente and saved through its own save method before the
        // activity returns RESULT_OK.
        Cliente cliente = (Cliente) task.getResult();
        cliente.save(this);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Adds nothing to WebViewClient; installing it is what keeps navigation inside the WebView.
     */
    public static class RegulamentoWebViewClient extends WebViewClient {
    }
}
