/*
 * Change-password form: the click handler checks the three fields locally, gathers every problem
 * into one multi-line message, and starts a ChangePasswordRequest only when there are none. The
 * activity is the request's listener, so the outcome arrives in conexaoRetornouComSucesso or
 * conexaoRetornouComErro, which dismiss the progress dialog. Success finishes the screen, and
 * errors clear the affected fields and show messages.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.network.ChangePasswordRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.session.IntentLauncher;
import app.ui.NavigationActivity;

import analytics.AnalyticsTracker;

public class TrocarSenhaContaActivity extends NavigationActivity implements ConnectionListener {
    public ChangePasswordRequest requisicaoSenha;

    public EditText campoSenhaAtual;
    public EditText campoNovaSenha;
    public EditText campoConfirmacaoSenha;
    public LinearLayout layoutErros;
    public TextView textoErros;
    public TextView textoHintSenha;
    public ProgressDialog progressDialog;

    /**
     * Reset at the start of every click and rebuilt from scratch, so errors from the previous
     * attempt do not remain.
     */
    public String mensagemErro;
    public TrocarSenhaContaActivity self = this;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trocar_senha_conta);

        campoSenhaAtual = (EditText)findViewById(R.id.trocar_senha_conta_senha_atual);
        campoNovaSenha = (EditText)findViewById(R.id.trocar_senha_conta_nova_senha);
        campoConfirmacaoSenha = (EditText)findViewById(R.id.trocar_senha_conta_nova_senha_confirmacao);
        textoHintSenha = (TextView) findViewById(R.id.trocar_senha_hint_senha);
        layoutErros = (LinearLayout)findViewById(R.id.trocar_senha_conta_layout_erros);
        textoErros = (TextView)findViewById(R.id.trocar_senha_conta_texto_erros);

        // The hint is shown only when it is non-empty; otherwise the view keeps its layout
        // visibility.
        if (!IntentLauncher.getPasswordHint(this).equals("")){
            textoHintSenha.setVisibility(View.VISIBLE);
            textoHintSenha.setText(IntentLauncher.getPasswordHint(this));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_alteracao_de_senha_conta));
    }

    @Override
    public final void onDestroy() {
        if (requisicaoSenha != null) {
            requisicaoSenha.cancelRequest();
            requisicaoSenha = null;
        }
        super.onDestroy();
    }

    public void onClickTrocarSenha(View view) {
        Bundle dimensoes = new Bundle();
        dimensoes.putString("categoria", truncate(getString(R.string.ga_senha)));
        analytics.logEvent("editar_conta_iniciado", dimensoes);

        mensagemErro = "";
        boolean existeErros = false;
        // Each empty field adds its own line. Example: with all three empty the message has three
        // lines joined by "\n", and existeErros is true.
        if (campoSenhaAtual.length() == 0) {
            mensagemErro = getString(R.string.senha_atual_vazia);
            existeErros = true;
        }

        if (campoNovaSenha.length() == 0) {
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.nova_senha_vazia);
            existeErros = true;
        }

        if (campoConfirmacaoSenha.length() == 0) {
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.confirmacao_senha_nova_vazia);
            existeErros = true;
        }

        // The mismatch is checked only when no field is empty, so a mismatch line never appears
        // together with the empty-field lines.
        if (!campoNovaSenha.getText().toString().equals(campoConfirmacaoSenha.getText().toString()) && !existeErros) {
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.senhas_nao_conferem);
            existeErros = true;
        }

        if (existeErros) {
            mostrarErro(mensagemErro);
        } else {
            layoutErros.setVisibility(View.GONE);
            progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
            // Not cancelable, so the user can't dismiss it while the request runs. onDestroy
            // cancels the request if the screen goes away.
            progressDialog.setCancelable(false);

            requisicaoSenha = new ChangePasswordRequest(this, this, AccountStorage.getAccountCookie(this));
            // The three values are copied into the request before start, so later edits to the
            // fields do not affect this send.
            requisicaoSenha.currentPassword = campoSenhaAtual.getText().toString();
            requisicaoSenha.newPassword = campoNovaSenha.getText().toString();
            requisicaoSenha.newPasswordConfirmation = campoConfirmacaoSenha.getText().toString();
            requisicaoSenha.start();
        }
    }

    public final void mostrarErro(String erro) {
        layoutErros.setVisibility(View.VISIBLE);
        textoErros.setText(erro);
        Snackbar.make(findViewById(R.id.trocar_senha_conta_layout), R.string.campos_senha_invalidos, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask data) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Bundle dimensoes = new Bundle();
        dimensoes.putString("categoria", truncate(getString(R.string.ga_senha)));
        dimensoes.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
        analytics.logEvent("editar_conta_concluido", dimensoes);

        Toast.makeText(this, R.string.senha_alterada_sucesso, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask data) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A null body is treated as empty, so the contains checks below cannot throw.
        String resposta = data.responseBody == null ? "" : data.responseBody;

        // A body mentioning "senha" clears the current-password field. One mentioning "password"
        // clears both new-password fields, and both can apply at once.
        if (resposta.contains("senha")) {
            campoSenhaAtual.setText("");
        }

        if (resposta.contains("password")) {
            campoNovaSenha.setText("");
            campoConfirmacaoSenha.setText("");
        }

        // The dialog can't be canceled, so only its OK button, which calls setupHelper, closes it.
        // self is used because inside the listener this refers to the listener. logout runs right
        // after show, not after OK.
        if (data.error.getCode() == -401) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setupHelper(self);
                }
            });
            builder.setCancelable(false);
            builder.show();

            AccountStorage.logout(this);
        } else if (data.error.getMessage().equalsIgnoreCase("")) {
            Snackbar.make(findViewById(R.id.trocar_senha_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT).show();
        } else {
            mostrarErro(data.error.getMessage());
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 1 clears all three password fields.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            campoSenhaAtual.setText("");
            campoNovaSenha.setText("");
            campoConfirmacaoSenha.setText("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
