/*
 * Starts sign-up by email. enviar checks the typed address, logs an analytics event and sends the
 * address, together with the token from the launching Intent, through an EmailCheckRequest. On
 * success, onSuccess opens AutenticacaoActivity with request code 1, passing the token and email
 * the server returned; on failure, onFailure shows a dialog. onActivityResult passes a RESULT_OK
 * or 401 result from that screen back to this screen's caller and closes. One progressDialog is
 * shown before the request and closed by whichever callback runs, or by onDestroy.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import analytics.AnalyticsEvent;

import app.zenvanex.api.ApiTask;
import app.zenvanex.api.EmailCheckRequest;
import app.ui.listeners.AnalyticsActivity;
import app.ui.listeners.FidelidadeDialogClickListener;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

import java.util.Map;

public class EmailActivity extends AnalyticsActivity implements ApiTask.ApiTaskListener {

        /**
         * Request code handed to FidelidadeDialogClickListener by the expired-session dialog in
         * onFailure.
         */
        public static final int DEFAULT_CODE = 0;

        /**
         * The in-flight email check; onDestroy cancels it and clears the reference.
         */
        public EmailCheckRequest emailTask;
        public ProgressDialog progressDialog;

        /**
         * Taken from the launching Intent's "token" extra, so it is null when that extra is
         * absent. It is sent with every email check.
         */
        public String token;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.email);
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                // The title and up arrow are set only when the layout has a toolbar and an action
                // bar is then available.
                if (toolbar != null) {
                        toolbar.setTitle(R.string.ep_entrar);

                        setSupportActionBar(toolbar);
                        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                                actionBar.setDisplayHomeAsUpEnabled(true);
                        }
                }
                token = getIntent().getStringExtra("token");
        }

        /**
         * Hides the keyboard first. An empty or malformed address only gets an error set on the
         * field and nothing is sent; for example, "abc@" fails Patterns.EMAIL_ADDRESS.
         */
        public void enviar(View v) {
                EditText emailEditText = (EditText) findViewById(R.id.emailEditText);
                String email = emailEditText.getText().toString();
                boolean emailValidator;
                Analytics.hideKeyboard(this);
                emailValidator = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
                if (!emailValidator) {
                        emailEditText.setError(getString(R.string.ep_email_invalido));
                } else {
                        // The "started" event is logged only for an address that passed
                        // validation.
                        AnalyticsEvent evento = new AnalyticsEvent(EmailActivity.this);
                        evento.put(R.string.ep_ga_categoria_novo_email_ep, "categoria");
                        analytics.logEvent("enviar_item_iniciado", evento.params);

                        // The wait dialog cannot be cancelled; it is closed in onSuccess,
                        // onFailure or onDestroy.
                        progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
                        progressDialog.setCancelable(false);
                        emailTask = new EmailCheckRequest(this, this, token, email);
                        emailTask.start();
                }
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only request code 1 is handled. RESULT_OK or 401 from the authentication screen
                // becomes this screen's result and the screen closes; any other result keeps the
                // user here to try again.
                switch (requestCode) {
                        case 1:
                                if (resultCode == Activity.RESULT_OK) {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                } else if (resultCode == 401) {
                                        setResult(401);
                                        finish();
                                }
                                break;
                }
                super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public final void onDestroy() {
                if (emailTask != null) {
                        emailTask.cancel(true);
                        emailTask = null;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                }
                super.onDestroy();
        }

        @Override
        public final boolean onOptionsItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                        case android.R.id.home:
                                finish();
                                return true;
                }
                return super.onOptionsItemSelected(item);
        }

        @Override
        public final void onSuccess(ApiTask task) {
                if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                }
                AnalyticsEvent evento = new AnalyticsEvent(EmailActivity.this);
                evento.put(R.string.ep_ga_categoria_novo_email_ep, "categoria");
                evento.put(R.string.ep_ga_com_sucesso, "sucesso");
                analytics.logEvent("enviar_item_concluido", evento.params);

                Map result = (Map) ((EmailCheckRequest) task).getResult();
                Intent intent = new Intent(EmailActivity.this, AutenticacaoActivity.class);
                intent.putExtra("token", (String) result.get("token"));
                intent.putExtra("email", (String) result.get("email"));
                intent.putExtra("cadastro", true);
                startActivityForResult(intent, 1);
        }

        @Override
        public final void onFailure(ApiTask task) {
                if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                }

                String erro = "";
                ErroConexaoException exception = task.error;
                if (exception instanceof ErroConexaoException) {
                        ErroConexaoException erroConexaoException = (ErroConexaoException) exception;
                        if (erroConexaoException.codigo == -401) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(EmailActivity.this);
                                builder.setTitle(R.string.ep_aviso);
                                builder.setMessage(R.string.ep_erro_conexao_sessao_expirada);
                                builder.setPositiveButton(R.string.ep_botao_ok, new FidelidadeDialogClickListener(DEFAULT_CODE, this));
                                builder.setCancelable(false);
                                builder.create().show();
                                return;
                        } else if ((erroConexaoException.codigo == -400)) {
                                erro = erroConexaoException.getErrorMessage();
                        }
                }

                AnalyticsEvent evento = new AnalyticsEvent(EmailActivity.this);
                evento.put(R.string.ep_ga_categoria_novo_email_ep, "categoria");
                evento.put(R.string.ep_ga_sem_sucesso, "sucesso");
                evento.put("erro", erro);
                analytics.logEvent("enviar_item_concluido", evento.params);

                // Once the event has been logged, an empty error falls back to the generic
                // unexpected-error text, so the dialog always has a message.
                if (erro.isEmpty()) {
                        erro = this.getString(R.string.ep_erro_conexao_inesperado);
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(EmailActivity.this);
                alertDialog.setTitle(R.string.ep_erro);
                alertDialog.setMessage(erro);
                alertDialog.setPositiveButton(R.string.ep_botao_ok, null);
                alertDialog.create().show();
        }

        @Override
        public final void onResume() {
                super.onResume();
                AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_novo_email));
        }
}
