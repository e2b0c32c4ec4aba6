/*
 * Screen where the user enters an access code tied to an email, either to confirm a registration
 * or to unlock access, as chosen by the "cadastro" intent extra. confirmar starts an
 * AccessCodeRequest and reenviar starts a ConfirmAccessCodeRequest, each behind a progress dialog
 * the user cannot dismiss. The activity listens for both requests, and onSuccess and onFailure
 * tell them apart by type. A valid code either saves the returned session and finishes with
 * RESULT_OK, or, when registering, opens CadastroActivity and finishes with RESULT_OK only after
 * that screen returns OK. The token and email come from the intent and are replaced after a
 * successful resend, and each step logs an analytics event under the category picked in onCreate.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import br.com.ralratro.zenvanex.model.SessionManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import analytics.AnalyticsEvent;

import app.zenvanex.api.AccessCodeRequest;
import app.zenvanex.api.ApiTask;
import app.zenvanex.api.ConfirmAccessCodeRequest;
import app.ui.listeners.ActivityDialogClickListener;
import app.ui.listeners.AnalyticsActivity;

import br.com.ralratro.zenvanex.componente.EditTextCustomFont;
import br.com.ralratro.zenvanex.componente.TextViewCustomFont;
import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

import java.util.Map;
import java.util.regex.Pattern;

public class AutenticacaoActivity extends AnalyticsActivity implements ApiTask.ApiTaskListener {

    /**
     * Flag handed to the dialog listener of the -401 warning in onFailure.
     */
    public final static int DEFAULT_FLAG = 0;

    /**
     * Token sent with both the code check and the resend; a successful resend replaces it with the
     * one the server returns.
     */
    public String token;
    public String email;
    public EditTextCustomFont codeEditText;
    public ProgressDialog progressDialog;
    public boolean isRegistration;
    public TextViewCustomFont messageTextView;
    /**
     * Analytics category, fixed once in onCreate from isRegistration and attached to every event
     * this screen logs.
     */
    public String category;
    /**
     * Holds only the most recently started request, so starting a new one drops the reference to
     * any earlier one; onDestroy cancels whatever is held.
     */
    public ApiTask pendingRequest;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autenticacao);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.ep_entrar);

            setSupportActionBar(toolbar);

            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        Intent intent = getIntent();

        token = intent.getStringExtra("token");
        email = intent.getStringExtra("email");
        // A missing extra defaults to false, which selects the access-unlock flow, its category
        // and its screen name.
        isRegistration = intent.getBooleanExtra("cadastro", false);

        category = getString(isRegistration
                ? R.string.ep_ga_categoria_confirmacao_email_ep
                : R.string.ep_ga_categoria_liberacao_acesso_ep
        );

        codeEditText = findViewById(R.id.codigoEditText);
        messageTextView = findViewById(R.id.textoTextView);
        messageTextView.setText(getString(R.string.ep_informe_codigo_de_acesso, email));
        TextViewCustomFont rodapeTextView = findViewById(R.id.rodapeTextView);

        // Registration shows the link for changing the email and hides the footer; the unlock flow
        // may fill the footer with contact text instead.
        if (isRegistration) {
            TextViewCustomFont outroEmailTextView = findViewById(R.id.outroEmailTextView);
            outroEmailTextView.setVisibility(View.VISIBLE);
            rodapeTextView.setVisibility(View.GONE);
        } else {
            String contato = intent.getStringExtra("contato");

            if (contato != null && !contato.isEmpty()) {
                rodapeTextView.setText(getString(R.string.ep_info_contato, contato));
                // The standard link pass does not cover every local phone layout, so a second pass
                // adds "tel:" links from a custom pattern.
                Linkify.addLinks(rodapeTextView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                // Optional "+" and two-digit country code, optional two-digit area code in
                // optional parentheses, an optional single digit, then four or five digits, an
                // optional "-", "." or space, and four digits; "+55 (11) 98765-4321" matches as
                // "+55 ", "(11) ", "9", "8765", "-", "4321".
                Pattern pattern = Pattern.compile("(\\+?\\d{2}[ ]?)?(\\(?\\d{2}\\)?[ ]?)?(\\d[ ]?)?(\\d{5}|\\d{4})[-. ]?(\\d{4})");
                String scheme = "tel:";
                Linkify.addLinks(rodapeTextView, pattern, scheme);
            }
        }
    }

    /**
     * Click handler for the confirm button; an empty code only marks the field with an error and
     * sends nothing.
     */
    public void confirmar(View view) {
        String codigo = codeEditText.getText().toString();

        Analytics.hideKeyboard(this);

        if (codigo.isEmpty()) {
            codeEditText.setError(getString(R.string.ep_codigo_invalido));
        } else {
            AnalyticsEvent builder = new AnalyticsEvent(this);
            builder.put("categoria", category);
            analytics.logEvent("validar_codigo_iniciado", builder.params);

            progressDialog = ProgressDialog.show(
                    this,
                    null,
                    getString(R.string.ep_aguarde),
                    true
            );

            // Keeps the user from acting while the request runs; onSuccess, onFailure or onDestroy
            // closes the dialog.
            progressDialog.setCancelable(false);

            SharedPreferences preferences = getSharedPreferences(
                    getString(R.string.shared_pref_prefix),
                    MODE_PRIVATE
            );

            // The stored "gcmToken" preference is sent along with the code, or null when it was
            // never saved.
            pendingRequest = new AccessCodeRequest(
                    this, this, token, codigo, preferences.getString("gcmToken", null));

            pendingRequest.start();
        }
    }

    /**
     * Both request types report here, so the branch on the task's type decides between a resend
     * result and a code-check result.
     */
    @Override
    public final void onSuccess(ApiTask apiTask) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        AnalyticsEvent builder = new AnalyticsEvent(this);
        builder.put("categoria", category);
        builder.put(R.string.ep_ga_com_sucesso, "sucesso");

        if (apiTask instanceof ConfirmAccessCodeRequest) {
            analytics.logEvent("enviar_item_concluido", builder.params);

            ConfirmAccessCodeRequest request = (ConfirmAccessCodeRequest) apiTask;
            // The resend result is read as a string map whose "token" and "email" entries replace
            // the current ones and update the prompt.
            Map<String, String> data = (Map<String, String>) request.result;

            token = data.get("token");
            email = data.get("email");

            messageTextView.setText(getString(R.string.ep_informe_codigo_de_acesso, email));

            Toast.makeText(
                    this,
                    R.string.ep_codigo_reenviado,
                    Toast.LENGTH_LONG
            ).show();

        } else if (apiTask instanceof AccessCodeRequest) {
            analytics.logEvent("validar_codigo_concluido", builder.params);

            AccessCodeRequest request = (AccessCodeRequest) apiTask;
            SessionManager session = (SessionManager) request.result;

            // When registering, the session is not saved here; its fields go to CadastroActivity
            // under request code 1, which onActivityResult checks.
            if (isRegistration) {
                Intent intent = new Intent(this, CadastroActivity.class);
                intent.putExtra("cpf", session.cpf);
                intent.putExtra("email", session.email);
                intent.putExtra("dataNascimento", session.birthDate);
                intent.putExtra("nome", session.name);
                intent.putExtra("genero", session.gender);

                startActivityForResult(intent, 1);
            } else {
                // In the unlock flow, the session is saved and RESULT_OK goes back to the caller.
                session.save();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the registration screen closes this one too; any other result
        // leaves this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        // Cancels an outstanding request and clears the reference when the screen goes away.
        if (pendingRequest != null) {
            pendingRequest.cancel(true);
            pendingRequest = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final void onFailure(ApiTask apiTask) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Stays empty unless the server sends a -400 message; an empty value later falls back to a
        // generic text.
        String erro = "";

        if (apiTask.error instanceof ErroConexaoException) {
            // -401 shows a warning that can only be closed through its OK listener and returns
            // early, so no failure event is logged; -400 takes the server's message; other codes
            // and other error types fall through with an empty message.
            switch (apiTask.error.codigo) {
                case -401:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.ep_aviso);
                    builder.setMessage(R.string.ep_erro_conexao_autenticacao);
                    builder.setPositiveButton(R.string.ep_botao_ok, new ActivityDialogClickListener(DEFAULT_FLAG, this));
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                case -400:
                    erro = apiTask.error.getErrorMessage();
                    break;

            }
        }

        AnalyticsEvent builder = new AnalyticsEvent(this);
        builder.put("categoria", category);
        builder.put(R.string.ep_ga_sem_sucesso, "sucesso");
        builder.put("erro", erro);

        if (apiTask instanceof AccessCodeRequest) {
            analytics.logEvent("validar_codigo_concluido", builder.params);
        } else if (apiTask instanceof ConfirmAccessCodeRequest) {
            analytics.logEvent("enviar_item_concluido", builder.params);
        }

        // The fallback text is chosen after logging, so the logged "erro" value stays empty for
        // generic failures.
        if (erro.isEmpty()) {
            erro = getString(R.string.ep_erro_conexao_inesperado);
        }

        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
        errorBuilder.setTitle(R.string.ep_erro);
        errorBuilder.setMessage(erro);
        // A null listener lets OK just close the dialog and stay on this screen.
        errorBuilder.setPositiveButton(R.string.ep_botao_ok, null);

        AlertDialog errorDialog = errorBuilder.create();
        errorDialog.show();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes without setting a result.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void reenviar(View view) {
        AnalyticsEvent builder = new AnalyticsEvent(this);
        builder.put("categoria", category);
        analytics.logEvent("enviar_item_iniciado", builder.params);

        progressDialog = ProgressDialog.show(
                this,
                null,
                getString(R.string.ep_aguarde),
                true
        );

        progressDialog.setCancelable(false);
        // Clears any code typed before, since a new code is being requested.
        codeEditText.getText().clear();

        pendingRequest = new ConfirmAccessCodeRequest(this, this, token);
        pendingRequest.start();
    }

    /**
     * Click handler that logs the edit event and finishes without a result, returning to the
     * previous screen.
     */
    public void trocarEmail(View view) {
        AnalyticsEvent builder = new AnalyticsEvent(this);
        builder.put(R.string.ep_ga_categoria_confirmacao_email_ep, "categoria");
        analytics.logEvent("editar_item", builder.params);

        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The screen name follows the same registration/unlock choice as the category.
        AnalyticsTracker.trackScreen(
                this,
                getString(isRegistration
                        ? R.string.ep_ga_tela_confirmacao
                        : R.string.ep_ga_tela_liberacao
                )
        );
    }
}
