/*
 * Identifies the user by CPF: entrar checks the typed CPF, shows a blocking progress dialog and
 * starts an IdentifyRequest, whose outcome arrives in onSuccess or onFailure. On success the
 * token, email and contact from the request open AutenticacaoActivity. A failure with code -404
 * that carries a token opens EmailActivity instead, and any other failure shows an alert. Both
 * follow-up screens are started for a result, and onActivityResult closes this screen with
 * RESULT_OK once either reports success.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import analytics.AnalyticsEvent;

import app.data.CpfValidator;
import app.zenvanex.api.ApiTask;
import app.zenvanex.api.IdentifyRequest;
import app.ui.listeners.AnalyticsActivity;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

import java.util.Map;

/**
 * Tela pra solicitar o CPF do usuario
 *
 */
public class LoginActivity extends AnalyticsActivity implements ApiTask.ApiTaskListener
{
    /**
     * Shown while the identify request runs; dismissed by onSuccess, onFailure or onDestroy.
     */
    public ProgressDialog progressDialog;
    /**
     * Held in a field so onDestroy can cancel a request still in flight.
     */
    public IdentifyRequest loginTask;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            toolbar.setTitle(R.string.ep_entrar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancels any pending request and dismisses the dialog before the activity goes away, so
        // the dialog's window does not outlive it.
        if(loginTask != null)
        {
            loginTask.cancel(true);
        }

        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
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

        AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_identificacao));
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is EmailActivity and 2 is AutenticacaoActivity. Either one returning
        // RESULT_OK ends this screen with RESULT_OK for its caller; any other result leaves the
        // user here to try again.
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (requestCode == 2)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Entra na conta com base no cpf
     */
    public void entrar(View view)
    {
        EditText cpfEditText = (EditText) findViewById(R.id.cpfEditText);
        String cpf = cpfEditText.getText().toString();

        // Empty input is rejected before the validator runs. Invalid input only sets an error on
        // the field and starts no request.
        if (!cpf.isEmpty() && CpfValidator.isCpfValido(cpf))
        {
            AnalyticsEvent evento = new AnalyticsEvent(this);
            evento.put(R.string.ep_ga_categoria_identificacao_ep, "categoria");
            analytics.logEvent("enviar_item_iniciado", evento.params);

            Analytics.hideKeyboard(this);

            // The dialog is indeterminate and not cancelable, so it blocks the screen until a
            // callback dismisses it.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
            progressDialog.setCancelable(false);
            // This activity is passed as the listener, so the result lands in onSuccess or
            // onFailure.
            loginTask = new IdentifyRequest(this, this, cpf);
            loginTask.start();

        }
        else
        {
            cpfEditText.setError(getString(R.string.ep_cpf_invalido));
        }
    }

    @Override
    public void onSuccess(ApiTask task)
    {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // envia evento para o Analytics
        AnalyticsEvent evento = new AnalyticsEvent(this);
        evento.put(R.string.ep_ga_categoria_identificacao_ep, "categoria");
        evento.put(R.string.ep_ga_com_sucesso, "sucesso");
        analytics.logEvent("enviar_item_concluido", evento.params);

        IdentifyRequest result = (IdentifyRequest) task;
        // The result is read as a string map; its token, email and contato entries are forwarded
        // to the next screen with cadastro set to false.
        Map<String, String> map = (Map<String, String>) result.getResult();

        // inicia a proxima tela
        Intent intent = new Intent(LoginActivity.this, AutenticacaoActivity.class);
        intent.putExtra("token", map.get("token"));
        intent.putExtra("email", map.get("email"));
        intent.putExtra("contato", map.get("contato"));
        intent.putExtra("cadastro", false);
        // Request code 2 lets onActivityResult recognise this screen's reply.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onFailure(ApiTask task)
    {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        ErroConexaoException error = task.error;
        // Stays empty unless the code is -400. The failure event records this empty value, and
        // only afterwards is it replaced with the default text for the alert.
        String mensagemErro = "";

        if (error instanceof ErroConexaoException)
        {
            // A -404 failure that carries a non-empty token counts as a completed identification
            // and redirects to EmailActivity. A -404 with an empty token falls through to the
            // generic error path below.
            if(error.getCodigo() == -404)
            {
                String token = ((IdentifyRequest)task).token;

                if (!token.isEmpty())
                {
                    AnalyticsEvent evento = new AnalyticsEvent(this);
                    evento.put(R.string.ep_ga_categoria_identificacao_ep, "categoria");
                    evento.put(R.string.ep_ga_com_sucesso, "sucesso");
                    analytics.logEvent("enviar_item_concluido", evento.params);

                    Intent intent = new Intent(LoginActivity.this, EmailActivity.class);
                    intent.putExtra("token", token);

                    // Returning here skips the failure event and the alert.
                    startActivityForResult(intent, 1);
                    return;
                }
            }
            else if(error.getCodigo() == -400)
            {
                mensagemErro = error.getErrorMessage();
            }
        }

        // envia evento para o Analytics
        AnalyticsEvent evento = new AnalyticsEvent(this);
        evento.put(R.string.ep_ga_categoria_identificacao_ep, "categoria");
        evento.put(R.string.ep_ga_sem_sucesso, "sucesso");
        evento.put("erro", mensagemErro);
        analytics.logEvent("enviar_item_concluido", evento.params);


        // Example: for any code other than -400 or a redirected -404, the event logs an empty erro
        // and the alert shows the unexpected-connection-error string.
        if (mensagemErro.isEmpty())
        {
            mensagemErro = getString(R.string.ep_erro_conexao_inesperado);
        }

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle(R.string.ep_erro);
        alerta.setMessage(mensagemErro);
        alerta.setPositiveButton(R.string.ep_botao_ok, null);
        alerta.show();

    }
}
