/*
 * Introduces the loyalty programme and lets the user enter it. "Entrar" opens the account screen
 * for result when there is no account cookie, and otherwise starts participation directly.
 * Participation reads TIPO_PARTICIPACAO_FIDELIDADE from this activity's manifest meta-data to
 * choose between StoreRequest and MultiModeRequest, behind a non-cancellable dialog. On success
 * the returned Cliente is saved, ProgramaDeFidelidadeActivity opens with ATUALIZAR_CLIENTE set,
 * and this screen finishes. A -401 error logs out and offers a way back to the start screen.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.network.BaseRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.MultiModeRequest;
import app.network.StoreRequest;
import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import analytics.AnalyticsTracker;

import app.model.Cliente;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tela exibida antes da {@link ProgramaDeFidelidadeActivity} para explicar o programa e permitir que o usuário se logue ou se cadastre
 * caso ainda não tenha uma conta.
 */
public class LoginFidelidadeActivity extends NavigationActivity implements ConnectionListener {
  public BaseRequest presenter;
  public ProgressDialog progressDialog;

  /**
   * Holds the activity so the anonymous dialog listener can pass it to setupHelper.
   */
  public LoginFidelidadeActivity contexto = this;

  /**
   * Called from onClickEntrar when a cookie exists, and from onActivityResult when the stored
   * client has no modalidade.
   */
  public final void iniciarParticipacao() {
    this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.por_favor_aguarde), true);
    this.progressDialog.setCancelable(false);

    // Stays 0 when the key is absent, since Bundle.getInt defaults to 0. Missing meta-data makes
    // ai.metaData null, and the resulting exception is caught and logged.
    int tipoParticipacao = 0;
    try {
      ActivityInfo ai = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      tipoParticipacao = bundle.getInt("TIPO_PARTICIPACAO_FIDELIDADE");
    }
    catch (Exception e) {
      Log.e("LoginFidelidadeActivity", e.getMessage());
    }

    // The meta-data value is compared with the fidelidade_participar_convidado integer resource.
    // Any other value, including the default 0 when it differs from that resource, uses
    // MultiModeRequest with 1.
    if (tipoParticipacao == this.getResources().getInteger(R.integer.fidelidade_participar_convidado)) {
      this.presenter = new StoreRequest(this, AccountStorage.getAccountCookie(this));
    }
    else {
      this.presenter = new MultiModeRequest(this, AccountStorage.getAccountCookie(this), 1);
    }
    this.presenter.start();
  }

  public final void abrirProgramaFidelidade() {
    Intent fidelidade = new Intent(this.getApplicationContext(), RalratroApp.sdkManager.resolve(ProgramaDeFidelidadeActivity.class).getClass());
    // ATUALIZAR_CLIENTE is set to true for the opened screen.
    fidelidade.putExtra(MeusDadosFidelidadeFragment.ATUALIZAR_CLIENTE, true);
    this.startActivity(fidelidade);
  }

  @Override
  public final void conexaoRetornouComErro(HttpTask task) {
    if (this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }

    int erro = task.error.getCode();
    // -401 shows a session-expired alert. Its OK button goes to the start screen. Other codes
    // show the server message with a plain OK.
    if (erro == -401) {
      AlertDialog.Builder sessaoExpirada = new AlertDialog.Builder(this);
      sessaoExpirada.setTitle(R.string.aviso);
      sessaoExpirada.setMessage(R.string.erro_sessao_expirada);
      sessaoExpirada.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // Uses contexto because inside the anonymous listener, this refers to the listener.
          setupHelper(contexto);
        }
      });
      sessaoExpirada.show();

      // Logout happens as soon as the alert is shown, not when OK is tapped.
      AccountStorage.logout(this);
    }
    else {
      AlertDialog.Builder builder = new AlertDialog.Builder(LoginFidelidadeActivity.this);
      builder.setMessage(task.error.getMessage());
      // A null listener means OK only closes the dialog.
      builder.setPositiveButton(LoginFidelidadeActivity.this.getString(R.string.ok), null);
      builder.show();
    }
  }

  @Override
  public final void conexaoRetornouComSucesso(HttpTask task) {
    if (this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }

    ((Cliente) task.getResult()).save(this);

    // The Cliente is saved before the programme opens. finish keeps this screen out of the back
    // stack.
    this.abrirProgramaFidelidade();
    this.finish();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 101 is the request code from onClickEntrar, and only RESULT_OK continues. Stored client JSON
    // that is missing or unparsable becomes an empty object, and a missing or null
    // "codigo_modalidade" becomes "".
    if (requestCode == 101 && resultCode == RESULT_OK) {
      SharedPreferences sharedPreferences = this.getSharedPreferences("cliente", MODE_PRIVATE);
      JSONObject jsonClienteObjeto;
      try {
        String clienteObjeto = sharedPreferences.getString("cliente_objeto", "");
        jsonClienteObjeto = new JSONObject(clienteObjeto);
      }
      catch (JSONException e) {
        jsonClienteObjeto = new JSONObject();
      }
      String modalidadeAtual;
      try {
        modalidadeAtual = jsonClienteObjeto.isNull("codigo_modalidade") ? "" : jsonClienteObjeto.getString("codigo_modalidade");
      }
      catch (JSONException e) {
        modalidadeAtual = "";
      }

      // For example, "codigo_modalidade":"A" opens the programme at once. An absent value starts
      // participation first.
      if (modalidadeAtual.equalsIgnoreCase("")) {
        this.iniciarParticipacao();

      }
      else {
        this.abrirProgramaFidelidade();
        this.finish();
      }
    }
  }

  public void onClickConheca(View view) {
    this.startActivity(new Intent(this.getApplicationContext(), RalratroApp.sdkManager.resolve(ConhecaFidelidadeActivity.class).getClass()));
  }

  public void onClickEntrar(View view) {
    // An empty cookie sends the user to CadastrarContaActivity with index_tela 102, and its result
    // comes back under request code 101.
    if (AccountStorage.getAccountCookie(this).equalsIgnoreCase("")) {
      Intent telaLogin = new Intent(this.getApplicationContext(), RalratroApp.sdkManager.resolve(CadastrarContaActivity.class).getClass());
      telaLogin.putExtra("index_tela", 102);
      this.startActivityForResult(telaLogin, 101);

    }
    else {
      this.iniciarParticipacao();
    }
  }

  public void onClickRegulamento(View view) {
    AnalyticsTracker.trackScreen(this, this.getApplication().getString(R.string.ga_regulamento_fidelidade));
    // The regulation page is the base URL plus a fixed path, shown with the regulation title.
    this.openSiteWithTitle(RalratroApp.getBaseUrl() + "/api/v1/fidelidade/regulamento?plataforma=android", this.getString(R.string.actionbar_fidelidade_regulamento));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The onClick methods are public, return void and take a View, the form android:onClick in
    // layout XML requires.
    this.setContentView(R.layout.login_fidelidade);
  }

  @Override
  public final void onDestroy() {
    if (this.presenter != null) {
      this.presenter.cancelRequest();
      // Cleared after cancelling, so the finished activity no longer holds the request.
      this.presenter = null;
    }

    super.onDestroy();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Reported on every resume.
    AnalyticsTracker.trackScreen(this, this.getString(R.string.ga_introducao_fidelidade));
  }
}
