/*
 * Runs the account sign-in screen, which supports e-mail or CPF with a password, Facebook, and
 * partner logins chosen by manifest metadata. Every network request reports back through
 * conexaoRetornouComSucesso or conexaoRetornouComErro, which dismiss the shared progress dialog
 * and branch on the request type. A successful login saves the cookie and client, then either
 * opens the terms screen with request code 6 or finishes with the token. Child screens started
 * with request code 1 return through onActivityResult, which passes the account cookie back to
 * this screen's caller. Pending requests are cancelled in onDestroy.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.facebook.FacebookException;
import com.google.android.material.snackbar.Snackbar;

import analytics.AnalyticsTracker;

import app.ui.LoginActivity;
import app.ui.LoginMobilicidadeActivity;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import fonts.FontUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Date;


import app.model.Cliente;

import app.network.ConnectionListener;
import app.network.FacebookLoginRequest;
import app.network.HttpTask;
import app.network.LoginRequest;
import app.network.RecuperarSenhaRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.AccountStorage;
import app.session.BlurHelper;

/**
 * Cria a tela "Entrar na minha conta",
 * validando o acesso através do e-mail e senha cadastrados.
 * login utilizando Facebook também é possível nessa tela
 */
public class EntrarContaActivity extends NavigationActivity implements ConnectionListener{

	/**
	 * Holds the activity itself so that the anonymous Facebook callbacks can pass it as a Context,
	 * since `this` there is the inner object.
	 */
	public EntrarContaActivity activityRef;

	/**
	 * Set only in onCreate from the PAGAMENTO_DISPONIVEL metadata, and at most one of them is
	 * true; they decide which partner login button is shown.
	 */
	public boolean pagamentoNtk, pagamentoMobilicidade;

	public FacebookLoginRequest facebookLoginTask;
	public RecuperarSenhaRequest passwordRecoveryTask;
	public LoginRequest loginTask;
	public CallbackManager callbackManager;
	/**
	 * Built fresh on each call to entrar, with one line per empty field.
	 */
	public String errorMessage;
	public ProgressDialog progressDialog;
	public EditText emailField;
	public EditText passwordField;
	/**
	 * Receives the Facebook user id from the access token, not an address, and is forwarded as
	 * "cadastro_facebook" when no account exists yet.
	 */
	public String facebookEmail;
	/**
	 * Watches Facebook access-token changes; a new non-null token is what starts the server-side
	 * Facebook login.
	 */
	public AccessTokenTracker deepLinkListener;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entrar_conta);

		activityRef = this;
		
		pagamentoNtk = false;
		pagamentoMobilicidade = false;
		// Any failure here, such as the application having no metadata bundle, is only logged, so
		// both flags stay false and no partner button appears.
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(activityRef.getPackageName(), PackageManager.GET_META_DATA);

			// The metadata value is compared with resource integers; when the key is absent, the
			// sem_pagamento value is used, which matches neither branch.
			int pagamentoDisponivel = ai.metaData.getInt("PAGAMENTO_DISPONIVEL", getResources().getInteger(R.integer.sem_pagamento));

			if (pagamentoDisponivel==getResources().getInteger(R.integer.pagamento_ntk)) {
				pagamentoNtk = true;
			} else if (pagamentoDisponivel==getResources().getInteger(R.integer.pagamento_mobilicidade)) {
				pagamentoMobilicidade = true;
			}

		} catch (Exception e) {
			Log.e("EntrarContaActivity", e.getMessage());
		}
		
		callbackManager = CallbackManager.Factory.create();

		// Facebook's success callback does nothing here, because the login continues through the
		// token tracker below, which sees the new token.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
			}

			@Override
			public void onCancel() {
				Snackbar snackbar;
				snackbar = Snackbar.make(findViewById(R.id.entrar_conta_layout), R.string.erro_facebook, Snackbar.LENGTH_SHORT); 
				snackbar.show();
			}

			@Override
			public void onError(FacebookException exception) {
				Bundle extras = new Bundle();
				extras.putString("categoria", truncate(getString(R.string.ga_conta_shopping)));
				extras.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
				extras.putString("meio", truncate(getString(R.string.ga_facebook)));
				analytics.logEvent("login_concluido", extras);

				Snackbar snackbar;
				snackbar = Snackbar.make(findViewById(R.id.entrar_conta_layout), R.string.erro_facebook, Snackbar.LENGTH_SHORT); 
				snackbar.show();
			}
		});

		// entrarComFacebook logs out before logging in, so this tracker first sees the token
		// cleared to null and ignores it, then acts on the new token.
		this.deepLinkListener = new AccessTokenTracker() {
			@Override
			public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken changedToken) {
				if (changedToken == null) {
					return;
				}

				String userId = changedToken.getUserId();

				if (userId != null) {
					facebookEmail = userId;
					String token = changedToken.getToken();
					// The dialog cannot be cancelled, so the screen stays blocked until one of the
					// connection callbacks dismisses it.
					progressDialog = ProgressDialog.show(activityRef, null, getString(R.string.carregando), true);
					progressDialog.setCancelable(false);
					// The request carries the stored account cookie, the Facebook token and the
					// push token; its answer arrives in conexaoRetornouComSucesso or
					// conexaoRetornouComErro.
					facebookLoginTask = new FacebookLoginRequest(activityRef, AccountStorage.getAccountCookie(activityRef));
					facebookLoginTask.fbToken = token;
					facebookLoginTask.token = RalratroApp.getGcmToken(activityRef);
					facebookLoginTask.start();
				}

			}
		};
		
		emailField = ((EditText) findViewById(R.id.entrar_conta_email));
		passwordField = ((EditText) findViewById(R.id.entrar_conta_senha));
		try {
			// The custom font is optional; when the resource is missing, the field keeps its
			// default typeface.
			passwordField.setTypeface(FontUtils.getFont(this, R.font.font_primaria));
		} catch (Resources.NotFoundException ignored) {}
		// Reapplied after the typeface change so the password characters stay masked.
		passwordField.setTransformationMethod(new PasswordTransformationMethod());

		ImageView background = (ImageView) findViewById(R.id.entrar_conta_foto_destaque);
		Bitmap backgroundBitmap = BlurHelper.blurBitmap(activityRef, BitmapFactory.decodeResource(getResources(), R.drawable.foto_destaque));
		background.setImageDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
		if (pagamentoNtk) {
			findViewById(R.id.entrar_conta_ntk).setVisibility(View.VISIBLE);
		} else if (pagamentoMobilicidade) {
			findViewById(R.id.entrar_conta_mobilicidade).setVisibility(View.VISIBLE);
		}

		boolean loginFacebook = getResources().getBoolean(R.bool.login_facebook_habilitado);
		if (loginFacebook) {
			findViewById(R.id.entrar_conta_facebook).setVisibility(View.VISIBLE);
		}
		// The separator only makes sense when at least one alternative to e-mail login is on
		// screen.
		if (loginFacebook || pagamentoMobilicidade || pagamentoNtk) {
			findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.ou).setVisibility(View.VISIBLE);
		}

		// The e-mail-only setting takes priority over CPF-only; when neither is set, the field
		// accepts an e-mail or a CPF as free text.
		if (RalratroApp.appContext.getResources().getBoolean(R.bool.login_somente_email)) {
			emailField.setHint(R.string.conta_email);
			emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (RalratroApp.isCpfLoginOnly()) {
			emailField.setHint(R.string.conta_cpf);
			emailField.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			emailField.setHint(R.string.conta_email_ou_cpf);
			emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}

	}

	@Override
	public final void onDestroy() {

		// Cancelling before super.onDestroy keeps a late response from reaching a destroyed
		// activity and its dialog.
		if (facebookLoginTask != null) {
			facebookLoginTask.cancelRequest();
			facebookLoginTask = null;
		}
		if (passwordRecoveryTask != null) {
			passwordRecoveryTask.cancelRequest();
			passwordRecoveryTask = null;
		}
		if (loginTask != null) {
			loginTask.cancelRequest();
			loginTask = null;
		}

		super.onDestroy();
		
		// para de acompanhar as mudanças do token do Facebook
		AccessTokenTracker tracker = this.deepLinkListener;
		// Stops only while tracking, so a repeated call does nothing.
		if (tracker.isTracking()) {
			tracker.stopTracking();
		}
	
	}

	/**
	 * Exibe Dialog para Recuperação de senha
	 */
	public void recuperarSenha(View v) {
        EsqueciSenhaDialogFragment.newInstance()
				.show(getSupportFragmentManager(), "EsqueciSenhaDialogFragment");
    }


	/**
	 * Método utilizado para realização do login
	 */
	public void entrar(View v) {

		Bundle extrasEvent = new Bundle();
		extrasEvent.putString("categoria", truncate(getString(R.string.ga_email)));
		analytics.logEvent("login_iniciado", extrasEvent);

		boolean hasError = false;
		errorMessage = "";

		// Both checks run independently so both messages can show at once; for example, two empty
		// fields give the email_vazio text, a newline, then the senha_vazio text.
		if (emailField.length() == 0) {
			hasError = true;
			if (!errorMessage.equalsIgnoreCase(""))
				errorMessage += "\n";
			errorMessage += getString(R.string.email_vazio);
		} 
		if (passwordField.length() == 0) {
			hasError = true;
			if (!errorMessage.equalsIgnoreCase(""))
				errorMessage += "\n";
			errorMessage += getString(R.string.senha_vazio);
		} 
		if (hasError) {
			Snackbar
			.make(findViewById(R.id.entrar_conta_layout), errorMessage, Snackbar.LENGTH_SHORT)
			.show();
		} else {
			progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
			progressDialog.setCancelable(false);
			// The result returns to conexaoRetornouComSucesso, where status 203 leads to
			// completing the registration, or to conexaoRetornouComErro.
			loginTask = new LoginRequest(this, AccountStorage.getAccountCookie(this));
			loginTask.login = emailField.getText().toString();
			loginTask.password = passwordField.getText().toString();
			loginTask.token = RalratroApp.getGcmToken(this);
			loginTask.start();
		}

	}

	public void entrarComFacebook(final View v) {
		Bundle extrasEvent = new Bundle();
		extrasEvent.putString("categoria", truncate(getString(R.string.ga_facebook)));
		this.analytics.logEvent("login", extrasEvent);
		// limpa o token e o perfil atuais antes de um novo login
		LoginManager.getInstance().logOut();
		// Asks only for the public profile and e-mail; the resulting token change is handled by
		// the tracker set up in onCreate.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
	}

	public void entrarComGoogle(final View v) {
		Bundle extrasEvent = new Bundle();
		extrasEvent.putString("categoria", truncate(getString(R.string.ga_google)));
		analytics.logEvent("login", extrasEvent);

	}

	public void entrarComMobilicidade(View v) {
		Bundle extrasEvent = new Bundle();
		extrasEvent.putString("categoria", truncate(getString(R.string.ga_conta_shopping)));
		extrasEvent.putString("meio", truncate(getString(R.string.ga_parceiro)));
		analytics.logEvent("sign_up", extrasEvent);
		// The partner screen is resolved through sdkManager and started with request code 1, so a
		// successful return finishes this screen with the stored cookie.
		Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(LoginMobilicidadeActivity.class).getClass());
		startActivityForResult(i, 1);
	}

	public void entrarComNTK(View v) {
		Bundle extrasEvent = new Bundle();
		extrasEvent.putString("categoria", truncate(getString(R.string.ga_conta_shopping)));
		extrasEvent.putString("meio", truncate(getString(R.string.ga_parceiro)));
		analytics.logEvent("sign_up", extrasEvent);
		Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(LoginActivity.class).getClass());
		startActivityForResult(i, 1);
	}

	@Override
	public final void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getWindow().getCurrentFocus() != null) {
			// Hides the soft keyboard before the screen loses focus, but only when some view has
			// focus.
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getApplicationWindowToken(), 0);
		}

		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_login_conta));
	}


	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded first so the Facebook SDK can complete its own login flow, whatever the
		// request code.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// Code 1 is used for the partner logins, registration completion and Facebook sign-up;
		// code 6 is used for the terms screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Intent result = new Intent();
				result.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
				setResult(RESULT_OK, result);
				finish();
			}
		} else if (requestCode == 6) {
			if (resultCode == RESULT_OK) {
				finishWithToken();
			} else {
				// Declining the terms undoes the login that was just saved, and CLEAR_TOP returns
				// to the main screen instead of leaving this one underneath.
				AccountStorage.logout(this);
				//Voltar para a tela principal
				Intent i = new Intent(getApplicationContext(), 
			    		RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
			    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(i);
			}
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(HttpTask task) {
		
		if (progressDialog.isShowing()){
			progressDialog.dismiss();
		}

		if (task instanceof RecuperarSenhaRequest) {

			Bundle extras = new Bundle();
			extras.putString("categoria", truncate(getString(R.string.ga_conta_shopping)));
			extras.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
			analytics.logEvent("recuperar_senha_concluido", extras);

			// For password recovery, the result is a String shown as the dialog message.
			String result = (String) task.getResult();

			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(result);
			b.setNeutralButton(R.string.ok, null);
			b.create().show();

		} else {

			Cliente cliente = (Cliente) task.getResult();

			if (task instanceof LoginRequest) {

				// Status 203 means the account needs more data; the raw response JSON goes to the
				// completion screen, and the cookie is not saved here.
				if(task.statusCode == 203){
					
					String clienteJson = ((LoginRequest)task).responseBody2;
					
					Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(CompletarCadastroContaActivity.class).getClass());
					i.putExtra("DADOS_CLIENTE_JSON", clienteJson);
					startActivityForResult(i, 1);
					
				} else {

					Bundle extrasEvent = new Bundle();
					extrasEvent.putString("categoria", truncate(getString(R.string.ga_email)));
					extrasEvent.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
					analytics.logEvent("login_concluido", extrasEvent);

					AccountStorage.saveAccountCookie(this, task.cookie);
					cliente.save(this);

					// The screen finishes only when the terms screen was not opened; otherwise the
					// result for code 6 decides.
					if (!showTermoIfNotAccepted()) {
						finishWithToken();
					}

				}

			} else if (task instanceof FacebookLoginRequest) {

				// The client is saved before the check, even when its id is 0.
				cliente.save(this);

				// An id of 0 means no account is linked to this Facebook user, so the registration
				// screen opens instead of logging in.
				if (cliente.getId() != 0) {
					Bundle extrasEvent = new Bundle();
					extrasEvent.putString("categoria", truncate(getString(R.string.ga_facebook)));
					extrasEvent.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
					analytics.logEvent("login_concluido", extrasEvent);

					AccountStorage.saveAccountCookie(this, task.cookie);

					if (!showTermoIfNotAccepted()) {
						finishWithToken();
					}

				} else {
					Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(CadastroContaActivity.class).getClass());
					i.putExtra("cadastro_facebook", facebookEmail);
					startActivityForResult(i, 1);
				}
			}
		}
	}

	@Override
	public final void conexaoRetornouComErro(HttpTask task) {
		
		if (progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		// Code -401 on login means wrong credentials, so the password is cleared for retyping.
		if (task instanceof LoginRequest && task.error.getCode() == -401) {
			passwordField.setText("");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_usuario_senha_invalido);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		} else if (task instanceof RecuperarSenhaRequest && task.error.getCode() == -404) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.erro);
			builder.setMessage(R.string.nova_senha_erro);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		} else {
			String message = task.error.getMessage();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.erro);
			// Falls back to a generic connection message when the server sent an empty one.
			builder.setMessage(message.isEmpty() ? getString(R.string.erro_conexao_conta) : message);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		}

	}

	public final void finishWithToken() {
		// Turns off "exibirMenuPular" in the prefixed preferences once a login completes.
		SharedPreferences settings = getSharedPreferences(getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("exibirMenuPular", false);
		editor.apply();

		Intent result = new Intent();
		// The caller receives the account cookie as "tokenUsuario" along with RESULT_OK.
		result.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Abre o termo de uso quando o cliente logado ainda não o aceitou.
	 * Retorna true se a tela do termo foi aberta.
	 */
	public final boolean showTermoIfNotAccepted() {

		boolean termoAceito = false;

		// Terms are checked only when a login cookie was actually stored.
		if (AccountStorage.hasAccountCookie(this)) {
			SharedPreferences sPrefsCliente = getSharedPreferences("cliente", Context.MODE_PRIVATE);
	    	JSONObject clienteJSON;
			try {
				// Unparsable or missing client JSON becomes an empty object, whose getBoolean
				// throws, so termoAceito stays false and the terms screen opens.
				clienteJSON = new JSONObject(sPrefsCliente.getString("cliente_objeto", ""));
			} catch (JSONException e1) {
				clienteJSON = new JSONObject();
			}
			try {
				termoAceito = clienteJSON.getBoolean("termo_aceito");
			} catch (JSONException e) {}

			if (!termoAceito) {
				Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(TermoDeUsoRalratroPlazaActivity.class).getClass());
				i.putExtra("aceitar_termo", true);
				// Code 6 routes the answer back to onActivityResult, which finishes on acceptance
				// and logs out otherwise.
				startActivityForResult(i, 6);
				return true;
			}

		}

		return false;
	}

	
}
