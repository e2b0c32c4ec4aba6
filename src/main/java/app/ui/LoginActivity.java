/*
 * Authenticates the user against the parking partner in two chained requests. onClickLogin checks
 * that both fields are filled and starts an NtkLoginRequest, and its success starts a
 * TokenLoginRequest with the returned JSON, the stored cookie and the GCM token. The activity is
 * the ConnectionListener for every request, so both callbacks branch on the task type. A result
 * with id 0 opens registration, and success returns RESULT_OK with the stored cookie as
 * "tokenUsuario". Pending requests sit in fields so onDestroy can cancel them.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import analytics.AnalyticsTracker;
import app.model.Cliente;
import app.network.ConnectionListener;
import app.network.ForgotPasswordRequest;
import app.network.HttpTask;
import app.network.NtkLoginRequest;
import app.network.TokenLoginRequest;
import app.session.AccountStorage;
import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.EsqueciMinhaSenhaNTKDialogFragment;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Tela de Login utilizada para autenticar o participante no NTK
 */
public final class LoginActivity extends NavigationActivity implements ConnectionListener {

	/**
	 * Both network steps share this dialog. Each callback dismisses it, and the NTK success path
	 * replaces it with a new one.
	 */
	public ProgressDialog progressDialog;
	
	public EditText emailField;
    public EditText passwordField;
	/**
	 * Each pending request field is cancelled and cleared in onDestroy when it is non-null.
	 */
	public NtkLoginRequest pendingLoginRequest;
	public ForgotPasswordRequest pendingPasswordRequest;
	public TokenLoginRequest pendingLinkRequest;
	/**
	 * Rebuilt on every login click from the empty-field messages.
	 */
	public String errorMessage;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_ntk);
		emailField = (EditText) findViewById(R.id.login_ntk_email);
		passwordField = (EditText) findViewById(R.id.login_ntk_senha);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		// An empty stored cookie logs the login screen name. Any other value logs the linking
		// screen name.
		if(AccountStorage.getAccountCookie(this).equalsIgnoreCase("")) {
			AnalyticsTracker.trackScreen(this, getString(R.string.ga_login_conta_parceiro_estacionamento));
		} else {
			AnalyticsTracker.trackScreen(this, getString(R.string.ga_login_para_vinculo_parceiro_estacionamento));
		}
	}
	
	/**
	 * Listener para o click no botão "Esqueci Minha Senha"
	 * 
	 * @param v
	 *            views
	 */
	public void onClickEsqueciSenha(View v) {
		EsqueciMinhaSenhaNTKDialogFragment recuperarSenha = EsqueciMinhaSenhaNTKDialogFragment.newInstance();
		recuperarSenha.show(getSupportFragmentManager(), "EsqueciMinhaSenhaNTKDialogFragment");

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
		analytics.logEvent("recuperar_senha", bundle);
	}

	/**
	 * Listener para o click no botão "Entrar" do Login
	 * 
	 * @param v
	 *            views
	 */
	public void onClickLogin(View v) {
		
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
		analytics.logEvent("login_iniciado", bundle);
		
		// Both fields are checked before anything is shown, so all problems appear in one toast.
		// For example, with both fields empty the text is the empty-email message, a newline, then
		// the empty-password message.
		errorMessage = "";
		boolean hasError = false;
		if(emailField.length() == 0) {
			if(!errorMessage.equalsIgnoreCase("")) {
				errorMessage += "\n";
			}
			errorMessage += getString(R.string.email_vazio);
			hasError = true;
		}
		if(passwordField.length() == 0) {
			// The newline is added only when an earlier message exists, so a single error has no
			// leading line break.
			if(!errorMessage.equalsIgnoreCase("")) {
				errorMessage += "\n";
			}
			errorMessage += getString(R.string.senha_vazio);
			hasError = true;
		}
		if(hasError) {
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
			// Not cancelable, so the user cannot dismiss it while authenticating. Only the
			// connection callbacks close it.
			progressDialog.setCancelable(false);
			pendingLoginRequest = new NtkLoginRequest(this, emailField.getText().toString(), passwordField.getText().toString());
			pendingLoginRequest.start();
		}
		
	}

	@Override
	public final void onDestroy() {
		// Each request still referenced is cancelled and cleared before the superclass teardown.
		if(pendingLoginRequest != null){
			pendingLoginRequest.cancelRequest();
			pendingLoginRequest = null;
		}
		
		if(pendingPasswordRequest != null){
			pendingPasswordRequest.cancelRequest();
			pendingPasswordRequest = null;
		}
		
		if(pendingLinkRequest != null) {
			pendingLinkRequest.cancelRequest();
			pendingLinkRequest = null;
		}
		super.onDestroy();
	}

	@Override
	public final void conexaoRetornouComSucesso(HttpTask task) {

		// Closed first. The NTK branch below opens a fresh dialog for the second step.
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (task instanceof NtkLoginRequest){
			
			// The first step's result is passed on as ntkJson in the TokenLoginRequest, together
			// with the stored account cookie and the GCM token. "login_concluido" with success yes
			// is logged at this point.
			String ntkJson = (String)task.getResult();
			progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
			progressDialog.setCancelable(false);
			pendingLinkRequest = new TokenLoginRequest(this, AccountStorage.getAccountCookie(this));
			pendingLinkRequest.ntkJson = ntkJson;
			pendingLinkRequest.token = RalratroApp.getGcmToken(this);
			pendingLinkRequest.start();
			
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
			bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
			analytics.logEvent("login_concluido", bundle);
		}
		
		if(task instanceof ForgotPasswordRequest) {
			
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
			bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
			analytics.logEvent("recuperar_senha_concluido", bundle);
			
			Toast toast = Toast.makeText(this, R.string.instrucoes_enviadas_por_email, Toast.LENGTH_SHORT);
			toast.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER, 0, 0);
			toast.show();
		}
		
		if(task instanceof TokenLoginRequest) {
			Cliente cliente = (Cliente)task.getResult();
			// The client is saved before the id check, so it is stored in both branches.
			cliente.save(this);
			// An id of 0 sends the user to account registration with the cadastro_ntk flag.
			// Request code 1 is matched again in onActivityResult.
			if(cliente.getId() == 0) {
				
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
				bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
				analytics.logEvent("login_concluido", bundle);
				
				// The target is the runtime class of the object that sdkManager resolves, which
				// may differ from CadastroContaActivity itself.
				Intent intent = new Intent(this, RalratroApp.sdkManager.resolve(CadastroContaActivity.class).getClass());
				intent.putExtra("cadastro_ntk", true);
				startActivityForResult(intent, 1);
				
			} else {
				
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
				bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
				analytics.logEvent("login_concluido", bundle);
				
				// The cookie is stored only when the task returned a non-empty one. Otherwise the
				// result below carries whatever cookie was already stored.
				if(task.cookie != null && !task.cookie.equalsIgnoreCase("")){
					AccountStorage.saveAccountCookie(this, task.cookie);
				}
				
				Intent intent = new Intent();
				intent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
				setResult(RESULT_OK, intent);
				finish();

				
			}
		}
		
	}

	@Override
	public final void conexaoRetornouComErro(HttpTask task) {

		// Same dismissal as on success. None of the error branches reopens the dialog.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (task instanceof NtkLoginRequest){
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
			bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
			analytics.logEvent("login_concluido", bundle);
		}
		
		if(task instanceof ForgotPasswordRequest) {
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
			bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
			// The error code is formatted into the resource message sent with the analytics event.
			bundle.putString("mensagem", truncate(getString(R.string.ga_nao_foi_possivel_obter_accesstoken, task.error.getCode())));
			analytics.logEvent("recuperar_senha_concluido", bundle);
		}
		
		if(task instanceof TokenLoginRequest) {
			
			// Code -409 from the linking step is handled entirely here. The server message is
			// logged and shown as a long toast, and the return skips the code-based alerts below.
			if(task.error.getCode() == -409) {
				
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
				bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
				bundle.putString("mensagem", truncate(task.error.getMessage()));
				analytics.logEvent("login_concluido", bundle);
				
				Toast.makeText(this, task.error.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncate(getString(R.string.ga_parceiro_estacionamento)));
			bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
			analytics.logEvent("vinculo_login_concluido", bundle);
		}
		
		// Shared by all task types. Code -401 shows a fixed invalid-credentials alert, -422 shows
		// the server message in an alert, and any other code shows a short connection-error toast.
		// The OK buttons only close the alert.
		if (task.error.getCode() == -401) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.erro_usuario_senha_invalido));
			dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.create().show();
		} else if (task.error.getCode() == -422) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(task.error.getMessage());
			dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.create().show();
		} else {
			Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 is the registration started above. When it succeeds, the screen returns
		// the stored cookie as tokenUsuario, the same way as a direct successful login.
		if(requestCode == 1 && resultCode == RESULT_OK){
			Intent intent = new Intent();
			intent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
