/*
 * Signs in to a Mobilicidade account and links it to the app account, and also sends password
 * recovery requests. entrar checks the fields and calls requestLogin, and its AuthUserRequest
 * reports back through conexaoRetornouComSucesso or conexaoRetornouComErro. A returned access
 * token starts a LinkRequest, whose result either finishes with the stored account cookie or opens
 * the sign-up screen under request code 1. Failures of login and recovery requests pass through
 * RecoveryResponseHandler, which is built with this activity as its callbacks. One progress dialog
 * field is shared by every step and is replaced or dismissed as each request starts and ends.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.EsqueciMinhaSenhaMobilicidadeDialogFragment;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import cd.CryptoUtil;
import app.model.Cliente;
import app.session.AccountStorage;
import analytics.AnalyticsTracker;
import app.network.AuthUserRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.LinkRequest;
import app.network.PasswordRecoveryRequest;

public final class LoginMobilicidadeActivity extends NavigationActivity implements ConnectionListener, RecoveryResponseHandler.RecoveryCallbacks {

    /**
     * Pending requests are kept in fields so that onDestroy can cancel whichever of them are still
     * held.
     */
    public AuthUserRequest loginRequest;
    public PasswordRecoveryRequest recoveryRequest;
    public LinkRequest linkRequest;
    /**
     * Created in onCreate, and its two retry counters are zeroed after every successful request.
     */
    public RecoveryResponseHandler responseChecker;
    public ProgressDialog progressDialog;
    public EditText passwordField;
    public EditText emailField;
    /**
     * Rebuilt from scratch by entrar on each tap, from the messages for empty fields.
     */
    public String errorMessage;
    /**
     * Remembered by requestPasswordReset so that retryRequest can resend recovery for the same
     * address.
     */
    public String email;

    /**
     * The isShowing check lets this be called from several paths, including onDestroy, even when
     * the dialog is already gone.
     */
    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then sends the address and app key as one encrypted
     * string. If encryption throws, the dialog is dismissed and a centered toast reports the
     * failure, and no request is started.
     */
    public final void requestPasswordReset(String email) {
        this.email = email;

        progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
        progressDialog.setCancelable(false);

        try {
            // The plain form is email=<address>&appKey=<key>, and only the encrypted form is
            // passed to the request.
            String userAccount = "email=" + email + "&appKey=" + getString(R.string.mobilicidade_api_key);
            String dadosEncriptados = CryptoUtil.encrypt(CryptoUtil.getSecretKey(this), userAccount);

            recoveryRequest = new PasswordRecoveryRequest(this, this, dadosEncriptados);
            recoveryRequest.start();
        } catch (Exception e) {
            this.dismissProgress();
            Toast toast = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            e.printStackTrace();
        }
    }

    /**
     * The caller must already have shown the progress dialog, as entrar does, because the catch
     * dismisses it. The email travels both inside the encrypted payload and as a plain argument to
     * AuthUserRequest.
     */
    public final void requestLogin() {
        try {
            String userAccount = "email=" + emailField.getText().toString() +
                    "&password=" + passwordField.getText().toString() +
                    "&appKey=" + getString(R.string.mobilicidade_api_key);
            String dadosEncriptados = CryptoUtil.encrypt(CryptoUtil.getSecretKey(this), userAccount);

            loginRequest = new AuthUserRequest(
                    this,
                    this,
                    emailField.getText().toString(),
                    dadosEncriptados
            );

            loginRequest.start();
        } catch (Exception e) {
            this.dismissProgress();
            Toast toast = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            e.printStackTrace();
        }
    }

    @Override
    public final void trackEvent(String loginConcluido, final String categoria, final String sucesso, final String mensagem) {
        Bundle b = new Bundle();
        b.putString("categoria", truncate(categoria));
        b.putString("sucesso", truncate(sucesso));
        b.putString("mensagem", truncate(mensagem));
        analytics.logEvent(loginConcluido, b);
    }

    @Override
    public final void showError(String error) {
        Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public final void retryRequest(HttpTask request) {
        // There are two independent type checks. A login retry is rebuilt from the current field
        // contents, and a recovery retry from the stored email.
        if (request instanceof AuthUserRequest) {
            requestLogin();
        }

        if (request instanceof PasswordRecoveryRequest) {
            requestPasswordReset(email);
        }
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask request) {
        if (request instanceof AuthUserRequest) {
            //NOTE: Se não ocorrer sucesso na tentativa de pegar o access token
            getString(R.string.ga_erro_no_login_mobilicidade);
            // A result of 4 returns before dismissProgress, so the progress dialog stays up. Any
            // other result dismisses it, and -1 also shows the server message and logs a failed
            // login.
            int result = responseChecker.handleAccessTokenResult(request);
            if (result == 4) {
                return;
            } else {
                dismissProgress();
            }

            if (result == -1) {

                showError(request.error.getMessage());
                //NOTE: ERRO 404 - O usuario deve ser direcionado a tela de cadastro.
                if(request.error.getCode() == -404) {

                    // For code -404 the failed-login event carries no message, unlike the else
                    // branch, and the account sign-up screen class is resolved through the SDK
                    // manager.
                    Bundle b = new Bundle();
                    b.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
                    b.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
                    analytics.logEvent("login_concluido", b);

                    Intent it = new Intent(this, RalratroApp.sdkManager.resolve(CadastrarContaActivity.class).getClass());
                    startActivity(it);
                } else {
                    Bundle b = new Bundle();
                    b.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
                    b.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
                    b.putString("mensagem", truncate(request.error.getMessage()));
                    analytics.logEvent("login_concluido", b);

                }

            }
        } else if (request instanceof PasswordRecoveryRequest) {
            // Unlike the login branch, the dialog is dismissed before the result check, so it
            // closes even when the result is 4.
            dismissProgress();

            getString(R.string.ga_erro_no_login_mobilicidade);
            int result = responseChecker.handleAccessTokenResult(request);
            if (result == 4) {
                return;
            }

            if (result == -1) {
                Bundle b = new Bundle();
                b.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
                b.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
                // The logged message records the error code through a formatted string resource,
                // while the server text goes to the toast.
                b.putString("mensagem", truncate(getString(R.string.ga_nao_foi_possivel_obter_accesstoken, request.error.getCode())));
                analytics.logEvent("recuperar_senha_concluido", b);
                Toast.makeText(this, request.error.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // For any request other than login or recovery, the dialog is dismissed first.
            dismissProgress();

            if (request instanceof LinkRequest) {
                // Codes -400 and -409 get the same event and toast. Any other LinkRequest code
                // only closes the dialog, with no toast and no event.
                if (request.error.getCode() == -400) {
                    Bundle b = new Bundle();
                    b.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
                    b.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
                    analytics.logEvent("vinculo_login_concluido", b);
                    Toast.makeText(this, request.error.getMessage(), Toast.LENGTH_LONG).show();
                } else if (request.error.getCode() == -409) {
                    Bundle b = new Bundle();
                    b.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
                    b.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
                    analytics.logEvent("vinculo_login_concluido", b);
                    Toast.makeText(this, request.error.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                // A request that is neither login, recovery nor link gets a generic connection
                // error toast.
                Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask request) {
        // Every success dismisses the dialog and zeroes both retry counters of the handler,
        // whatever the request type.
        dismissProgress();
        responseChecker.retryCount = 0;
        responseChecker.consultRetryCount = 0;

        if (request instanceof AuthUserRequest) {
            // The login result is the access token. A new progress dialog covers the link step,
            // which sends the token along with the stored account cookie and the GCM token.
            final String tokenAcesso = (String) request.getResult();
            progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
            progressDialog.setCancelable(false);
            linkRequest = new LinkRequest(this, AccountStorage.getAccountCookie(this));
            linkRequest.accessToken = tokenAcesso;
            linkRequest.gcmToken = RalratroApp.getGcmToken(this);
            linkRequest.start();

            Bundle b = new Bundle();
            b.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
            b.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("login_concluido", b);

        } else if (request instanceof LinkRequest) {
            // The client is saved locally before its id is checked, so it is saved in both
            // branches.
            Cliente r = (Cliente) request.getResult();
            r.save(this);
            //Caso a conta ainda não tenha sido cadastrada
            if (r.getId() == 0) {

                Bundle b = new Bundle();
                b.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
                b.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
                analytics.logEvent("login_concluido", b);

                // Request code 1 ties this launch to onActivityResult, which returns the cookie
                // when sign-up ends with RESULT_OK.
                Intent it = new Intent(this, RalratroApp.sdkManager.resolve(CadastroContaActivity.class).getClass());
                it.putExtra("cadastro_mobilcidade", true);
                startActivityForResult(it, 1);
            } else {

                Bundle b = new Bundle();
                b.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
                b.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
                analytics.logEvent("vinculo_login_concluido", b);

                // The cookie from the link response replaces the stored one only when it is
                // non-empty. Either way the caller receives whatever cookie is stored, under
                // tokenUsuario.
                final String tokenUsuario = request.cookie;
                if (tokenUsuario != null && !tokenUsuario.equalsIgnoreCase("")) {
                    AccountStorage.saveAccountCookie(this, request.cookie);
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        } else if (request instanceof PasswordRecoveryRequest) {

            Bundle b = new Bundle();
            b.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
            b.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("recuperar_senha_concluido", b);

            Toast toast = Toast.makeText(this, R.string.instrucoes_enviadas_por_email, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Hides the keyboard and collects one message per empty field. With both fields empty the
     * toast shows the email message, a newline, then the password message, and no request is sent.
     * Otherwise a non-cancelable dialog is shown before requestLogin.
     */
    public void entrar(View v) {
        Bundle b = new Bundle();
        b.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
        analytics.logEvent("login_iniciado", b);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        boolean hasErrors = false;
        errorMessage = "";
        if (emailField.length() == 0) {
            hasErrors = true;
            // The separator is added only when a message already exists, so a single error has no
            // leading newline.
            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage += "\n";
            }
            errorMessage += getString(R.string.email_vazio);
        }

        if (passwordField.length() == 0) {
            hasErrors = true;
            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage += "\n";
            }
            errorMessage += getString(R.string.senha_vazio);
        }

        if (hasErrors) {
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
        progressDialog.setCancelable(false);
        requestLogin();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Binds both fields and creates responseChecker before any request can report an error. An
        // email passed in the emailmobilicidade extra is pre-filled, and the field is disabled
        // when it is non-empty, so login uses that address.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_mobilicidade);
        emailField = (EditText) findViewById(R.id.login_mobilicidade_email);
        passwordField = (EditText) findViewById(R.id.login_mobilicidade_senha);
        responseChecker = new RecoveryResponseHandler(this, this);

        if(getIntent() != null) {
            emailField.setText(getIntent().getStringExtra("emailmobilicidade"));

            if(emailField.getText().length() > 0) {
                emailField.setEnabled(false);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels and clears each request still held, then dismisses the dialog before the
        // superclass teardown.
        if (loginRequest != null) {
            loginRequest.cancelRequest();
            loginRequest = null;
        }

        if (recoveryRequest != null) {
            recoveryRequest.cancelRequest();
            recoveryRequest = null;
        }

        if (linkRequest != null) {
            linkRequest.cancelRequest();
            linkRequest = null;
        }

        dismissProgress();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // An empty stored cookie selects the plain login screen name, and any other cookie selects
        // the linking one.
        if (AccountStorage.getAccountCookie(this).equalsIgnoreCase("")) {
            AnalyticsTracker.trackScreen(this, getString(R.string.ga_login_conta_parceiro_estacionamento));
        }else {
            AnalyticsTracker.trackScreen(this, getString(R.string.ga_login_para_vinculo_parceiro_estacionamento));

        }
    }

    /**
     * Logs the tap and opens the forgot-password dialog, pre-filled with whatever is typed in the
     * email field.
     */
    public void recuperarSenha(View v){
        Bundle b = new Bundle();
        b.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
        analytics.logEvent("recuperar_senha", b);
        final EsqueciMinhaSenhaMobilicidadeDialogFragment frag = EsqueciMinhaSenhaMobilicidadeDialogFragment.newInstance();
        frag.setEmail(emailField.getText().toString());
        frag.show(getSupportFragmentManager(),"EsqueciMinhaSenhaMobilicidadeDialogFragment");
    }

}
