/*
 * Concrete partner-authorization screen that supplies the labels, image, terms link and analytics
 * names the base screen shows, and performs the authorization as a network request.
 * startAuthorization shows a blocking progress dialog and starts a TermoAceiteRequest built with
 * this activity; the outcome is handled in conexaoRetornouComSucesso or conexaoRetornouComErro,
 * each of which first dismisses the dialog. On success the returned Cliente is saved and the
 * screen returns RESULT_OK.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.model.Cliente;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.TermoAceiteRequest;
import app.session.AccountStorage;
import app.ui.listeners.DialogActionListener;
import app.ui.listeners.DismissDialogClickListener;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class PartnerAuthorizationActivity extends PartnerAuthorizationBaseActivity implements ConnectionListener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Set by startAuthorization and null until then, hence the null checks before each dismiss.
     */
    public ProgressDialog progressDialog;
    /**
     * The running authorization request, kept so onDestroy can cancel it.
     */
    public TermoAceiteRequest termoRequest;

    @Override
    public final void conexaoRetornouComSucesso(HttpTask httpTask) {
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Success is logged as vinculo_login_concluido with sucesso set to the yes string,
        // matching the failure event sent for -409.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
        bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
        analytics.logEvent("vinculo_login_concluido", bundle);
        ((Cliente) httpTask.getResult()).save(this);
        Intent intent = new Intent();
        intent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
        // The extra "tokenUsuario" carries the current account cookie.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public final boolean authorizeClient() {
        // Reads a Cliente built from this context and returns its isCompartilhamentoAtivo flag;
        // the base class calls it after sign-up to decide whether to close at once.
        return new Cliente(this).isCompartilhamentoAtivo();
    }

    @Override
    public final void onDestroy() {
        HttpTask httpTask = this.termoRequest;
        if (httpTask != null) {
            httpTask.cancelRequest();
        }
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final String getItemNome() {
        // An empty name makes the base class leave item_nome out of its analytics events.
        return "";
    }

    @Override
    public final int getTelaIndex() {
        // Sent as index_tela to the sign-up screen that the base class may open.
        return 101;
    }

    @Override
    public final String getScreenName() {
        return getString(R.string.ga_intervencao_parceiro_estacionamento);
    }

    @Override
    public final String getNomeLabel() {
        return getString(R.string.nepos_nome);
    }

    @Override
    public final int getGenderCode() {
        // 1 selects the masculine title template in getTituloIntervencao.
        return 1;
    }

    @Override
    public final String getParceiroLabel() {
        return getString(R.string.nepos_parceiro);
    }

    @Override
    public final String getTermosUrl() {
        return getString(R.string.nepos_termos_de_uso);
    }

    @Override
    public final String getDadosLabel() {
        return getString(R.string.nepos_dados);
    }

    @Override
    public final String getCategoria() {
        return getString(R.string.ga_parceiro_estacionamento);
    }

    @Override
    public final int getImageResId() {
        return R.drawable.apresentacao_parceiro_nepos;
    }

    @Override
    public final void startAuthorization() {
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
        // The user cannot dismiss the dialog; only the request callbacks or onDestroy close it.
        this.progressDialog.setCancelable(false);
        // The request carries the stored account cookie and the current time in milliseconds.
        this.termoRequest = new TermoAceiteRequest(this, AccountStorage.getAccountCookie(this), System.currentTimeMillis());
        this.termoRequest.start();
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask httpTask) {
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (httpTask.error.getCode() == -401) {
            // Expired session: warn the user and clear the stored account.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogActionListener(6, this));
            builder.setCancelable(false);
            builder.show();
            // logout runs right after the alert is shown, and return skips the generic error
            // alert.
            AccountStorage.logout(this);
            return;
        }
        // -409 is logged as an unsuccessful link, then falls through to the same generic
        // authorization error alert shown for every other code.
        if (httpTask.error.getCode() == -409) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
            bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
            analytics.logEvent("vinculo_login_concluido", bundle);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.alerta_erro_autorizacao_nepos);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), new DismissDialogClickListener(3));
        builder.create().show();
    }
}
