/*
 * Runs the account screen that offers sign-up or login by email, by Facebook and through other
 * logged-only options, showing one explanatory panel picked by the "index_tela" intent extra.
 * Facebook login works in two stages: LoginManager reports cancel or error through
 * callbackManager, while facebookTokenReceiver reacts to a new access token by starting a
 * FacebookLoginRequest whose outcome comes back through the ConnectionListener methods. A returned
 * client with an id saves the cookie and either opens the terms screen (request 6) or finishes
 * with the token; a client without an id opens the sign-up form (request 1). onActivityResult
 * handles both request codes and then always forwards the result to callbackManager. The callbacks
 * share progressDialog, fbLoginRequest, facebookEmail and telaIndex, plus flags kept in shared
 * preferences.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.facebook.FacebookException;

import app.network.ConnectionListener;
import app.network.FacebookLoginRequest;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.session.BlurHelper;
import app.ui.NavigationActivity;
import app.ui.RalratroApp;

import app.model.Cliente;

import analytics.AnalyticsTracker;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Date;


import org.json.JSONException;
import org.json.JSONObject;


/**
 * Activity de login
 */
public class CadastrarContaActivity extends NavigationActivity implements ConnectionListener {

    /**
     * Set to this in onCreate so code inside anonymous classes and resource lookups can reach the
     * activity.
     */
    public CadastrarContaActivity cadastroActivity;
     /**
      * Must receive every onActivityResult call, or the Facebook login result never reaches the
      * callback registered in onCreate.
      */
     public CallbackManager callbackManager;
     /**
      * Started in onResume and stopped in onDestroy and onClickEntrar; a change to a token with a
      * user id starts the server login.
      */
     public AccessTokenTracker facebookTokenReceiver;

    public ImageView fotoDestaque;
     public ImageView imagemFundo;
     public RelativeLayout telefoneLayout;
     public RelativeLayout estacionamentoLayout;
     public RelativeLayout fidelidadeLayout;
     public RelativeLayout promocaoLayout;
     public RelativeLayout fullabLayout;

     /**
      * This field and clubeLayout, foodstopLayout and scardletLayout are looked up by resource
      * name and stay null when the layout lacks them, so every use checks for null.
      */
     public RelativeLayout reservaMesaLayout;
    public RelativeLayout clubeLayout;
     public RelativeLayout cuponsLayout;
     public RelativeLayout cartaoEstacionamentoLayout;

    public LinearLayout foodstopLayout;
    public LinearLayout scardletLayout;

    /**
     * Holds the Facebook user id taken from the token, not an email address; it is passed to the
     * sign-up form when the server knows no such client.
     */
    public String facebookEmail;
     /**
      * Null until the first token change starts a request; both connection callbacks and onDestroy
      * dismiss it.
      */
     public ProgressDialog progressDialog;
    /**
     * Selects the explanatory panel and the analytics screen name; 100 is the default used when
     * the extra is absent.
     */
    public int telaIndex = 100;

    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    public FacebookLoginRequest fbLoginRequest;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastrar_conta);
        cadastroActivity = this;

        Intent intentRecebida = getIntent();

        try {

            // Reads the PAGAMENTO_DISPONIVEL meta-data entry, with the sem_pagamento integer
            // resource as default; any exception, such as a null metaData bundle, is caught and
            // logged so the screen is still built.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(cadastroActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            int pagamentoDisponivel = bundle.getInt("PAGAMENTO_DISPONIVEL", getResources().getInteger(R.integer.sem_pagamento));
        }catch (Exception e){
            Log.e("CadastrarContaActivity", e.getMessage());
        }

        // Inicia o gerenciamento do login do facebook

        //listener de eventos chamados ao clicar no login do facebook
        callbackManager = CallbackManager.Factory.create();
        // onSuccess does nothing because the new access token reaches facebookTokenReceiver, which
        // sends the login request.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            }

            @Override
            public void onCancel() {
                // A cancelled login shows the same error dialog as a failed one but logs no
                // analytics event.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CadastrarContaActivity.this);
                alertBuilder.setTitle(R.string.erro);
                alertBuilder.setMessage(R.string.erro_facebook);
                alertBuilder.setPositiveButton(android.R.string.ok, null);
                alertBuilder.show();
            }

            @Override
            public void onError(FacebookException error) {

                // A failed login is logged as login_concluido with the "no" success value before
                // the error dialog is shown.
                Log.e("CadastrarContaActivity", error.getMessage());
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncate(getString(R.string.ga_conta_shopping)));
                bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
                bundle.putString("meio", truncate(getString(R.string.ga_facebook)));
                analytics.logEvent("login_concluido", bundle);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CadastrarContaActivity.this);
                alertBuilder.setTitle(R.string.erro);
                alertBuilder.setMessage(R.string.erro_facebook);
                alertBuilder.setPositiveButton(android.R.string.ok, null);
                alertBuilder.show();
            }

        });

        facebookTokenReceiver = new AccessTokenTracker(){
            @Override
            public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken profile) {

                // The login request starts only when the token has a user id, which is kept in facebookEmail for
                // the sign-up form in case the server has no account.
                if(profile != null && profile.getUserId() != null) {
                    CadastrarContaActivity.this.facebookEmail = profile.getUserId();
                    String facebookToken = profile.getToken();
                    progressDialog = ProgressDialog.show(CadastrarContaActivity.this, null,
                            CadastrarContaActivity.this.getString(R.string.carregando), true);
                    progressDialog.setCancelable(false);
                    // The request carries any account cookie already stored, the Facebook token
                    // and the push token; this activity is its listener, so the result arrives in
                    // conexaoRetornouComSucesso or conexaoRetornouComErro.
                    fbLoginRequest = new FacebookLoginRequest(CadastrarContaActivity.this, AccountStorage.getAccountCookie(CadastrarContaActivity.this));
                    fbLoginRequest.fbToken = facebookToken;
                    fbLoginRequest.token = RalratroApp.getGcmToken(CadastrarContaActivity.this);
                    fbLoginRequest.start();
                }

            }
        };

        fotoDestaque = (ImageView)findViewById(R.id.cadastrar_conta_foto_destaque);
        imagemFundo = (ImageView)findViewById(R.id.cadastrar_conta_imagem_fundo);
        telefoneLayout = (RelativeLayout)findViewById(R.id.cadastrar_conta_relative_telefone);
        estacionamentoLayout = (RelativeLayout)findViewById(R.id.cadastrar_conta_relative_estacionamento);
        fidelidadeLayout = (RelativeLayout)findViewById(R.id.cadastrar_conta_relative_fidelidade);
        promocaoLayout = (RelativeLayout)findViewById(R.id.cadastrar_conta_relative_promocao);
        fullabLayout = (RelativeLayout)findViewById(R.id.cadastrar_conta_relative_ofertas_fullab);
        // getIdentifier returns 0 when this build has no such id, and findViewById may still
        // return null, so both are checked before the cast.
        int fullabId = getResources().getIdentifier("cadastrar_conta_relative_reserva_mesa", "id", getPackageName());
        if (fullabId > 0 && findViewById(fullabId) != null) {
            reservaMesaLayout = (RelativeLayout) findViewById(fullabId);
        }
        int clubeId = this.cadastroActivity.getResources().getIdentifier("cadastrar_conta_relative_clube", "id", this.cadastroActivity.getPackageName());
        if (clubeId > 0 && findViewById(clubeId) != null) {
            clubeLayout = (RelativeLayout) findViewById(clubeId);
        }
        cuponsLayout = (RelativeLayout)findViewById(R.id.cadastrar_conta_relative_cupons_varapido);
        cartaoEstacionamentoLayout = (RelativeLayout)findViewById(R.id.cadastrar_conta_relative_cartao_estacionamento);
        int foodstopId = getResources().getIdentifier("cadastrar_conta_relative_foodstop", "id", getPackageName());
        if (foodstopId > 0 && findViewById(foodstopId) != null) {
            foodstopLayout = (LinearLayout) findViewById(foodstopId);
        }
        int scardletId = getResources().getIdentifier("cadastrar_conta_relative_scardlet", "id", getPackageName());
        if (scardletId > 0 && findViewById(scardletId) != null) {
            scardletLayout = (LinearLayout) findViewById(scardletId);
        }

        // The Facebook button is made visible only when the login_facebook_habilitado flag is
        // true; otherwise it keeps the visibility set in the layout.
        if(getResources().getBoolean(R.bool.login_facebook_habilitado)) {
            findViewById(R.id.cadastrar_conta_facebook).setVisibility(View.VISIBLE);
        }

        if(getIntent() != null){
            telaIndex = getIntent().getIntExtra("index_tela", 100);
        }

        // Maps the index to one panel, e.g. index_tela 110 shows the parking card panel; 100, 99,
        // 105, 107 or any other unmatched value falls to the final branch, which shows the
        // background image and the phone panel.
        if(telaIndex == 101){
            estacionamentoLayout.setVisibility(View.VISIBLE);
        }else if(telaIndex == 102){
            fidelidadeLayout.setVisibility(View.VISIBLE);
        }else if(telaIndex == 103){
            promocaoLayout.setVisibility(View.VISIBLE);
        }else if(telaIndex == 104) {
            if (clubeLayout != null) {
                clubeLayout.setVisibility(View.VISIBLE);
            }
        }else if(telaIndex == 106){
            fullabLayout.setVisibility(View.VISIBLE);
        }
        else if(telaIndex == 108){
            cuponsLayout.setVisibility(View.VISIBLE);
        }
        else if(telaIndex == 109){
            // Index 109 reuses the coupon panel but replaces its title text.
            TextView textProp = (TextView)findViewById(R.id.titulo_instrucao_cupom);
            textProp.setText(getString(R.string.meus_cupons_titulo_conta));

            cuponsLayout.setVisibility(View.VISIBLE);
        }else if(telaIndex == 110) {
            cartaoEstacionamentoLayout.setVisibility(View.VISIBLE);
        }else if(telaIndex == 111){
            if (reservaMesaLayout != null) {
                reservaMesaLayout.setVisibility(View.VISIBLE);
            }
        }else if(telaIndex == 112){
            if (foodstopLayout != null) {
                foodstopLayout.setVisibility(View.VISIBLE);
            }
        }else if(telaIndex == 113){
            if (scardletLayout != null) {
                scardletLayout.setVisibility(View.VISIBLE);
            }
        }else {
            imagemFundo.setVisibility(View.VISIBLE);
            telefoneLayout.setVisibility(View.VISIBLE);
        }

        // The highlight photo is decoded, blurred through BlurHelper and set as the drawable of
        // fotoDestaque.
        Bitmap blurredImage = BitmapFactory.decodeResource(getResources(), R.drawable.foto_destaque);
        blurredImage = BlurHelper.blurBitmap(this, blurredImage);
        Drawable backgroundOfLayout = new BitmapDrawable(getResources(), blurredImage);
        fotoDestaque.setImageDrawable(backgroundOfLayout);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Tracking starts only when it is off, so repeated onResume calls do not repeat it.
        // onDestroy and onClickEntrar stop it, so returning to this screen starts it again.
        if(!facebookTokenReceiver.isTracking()) {
            facebookTokenReceiver.startTracking();
        }

        AnalyticsTracker.trackScreen(this, getGaScreenName());
    }

    /**
     * Returns the analytics screen name for the current index; only 99 through 104 have names, so
     * e.g. 110 or 111 yields an empty string.
     */
    public final String getGaScreenName() {

        if(getIntent() != null) {
            // This overwrites the telaIndex field as a side effect, with the same default (100) as
            // onCreate, so onClickEntrar forwards the same index.
            telaIndex = getIntent().getIntExtra("index_tela", 100);
        }

        switch (telaIndex) {

            case 101:
                return getString(R.string.ga_solicitacao_conta_estacionameto);
            case 102:
                return getString(R.string.ga_solicitacao_conta_fidelidade);
            case 103:
                return getString(R.string.ga_solicitacao_conta_promocao);
            case 104:
                return getString(R.string.ga_solicitacao_conta_clube);
            case 100:
                return getString(R.string.ga_solicitacao_conta_instrucao);
            case 99:
                return getString(R.string.ga_solicitacao_conta_tela_inicial);
            default:
                return "";
        }
    }

    public final String getCategoriaName() {

        // Used as the analytics category, e.g. a screen name "a_b" becomes "a b".
        return getGaScreenName().replace("_", " ");
    }

    @Override
    public final int getNavigationType() {

        // While primeiroAcesso is unset (defaulting to true) or true, the screen is shown without
        // the navigation menu; onPrepareOptionsMenu sets it to false.
        SharedPreferences prefs = getSharedPreferences(getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        if(getIntent() != null && prefs.getBoolean("primeiroAcesso", true)) {
            return getResources().getInteger(R.integer.config_sem_menu);
        }

        return super.getNavigationType();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_pular, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {

        // The Skip item is visible only while primeiroAcesso is still true; preparing the menu
        // then writes false, so any later preparation hides it and getNavigationType returns the
        // normal type.
        SharedPreferences prefs = getSharedPreferences(getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        if(prefs.getBoolean("primeiroAcesso", true)) {
            menu.findItem(R.id.menu_bt_pular).setVisible(true);
            editor.putBoolean("primeiroAcesso", false);
            editor.apply();
        }else{
            menu.findItem(R.id.menu_bt_pular).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Ação que controla quando o botão voltar do aparelho é pressionado
     */
    @Override
    public final void onBackPressed() {

        // Clears the desabilitarBack flag before the default back handling closes the screen.
        SharedPreferences prefs = getSharedPreferences(getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("desabilitarBack", false);
        editor.apply();
        super.onBackPressed();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Se menu Pular foi clicado
        if(item.getItemId() == R.id.menu_bt_pular){

            // Manda para tela inicial
            Intent resultIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
            // Skip opens the highlights screen and finishes this one, so back does not return
            // here; no result is set.
            startActivity(resultIntent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // Stops the tracker so a later token change cannot start a request for a destroyed
        // activity.
        AccessTokenTracker tokenReceiver = facebookTokenReceiver;
        if (tokenReceiver.isTracking()) {
            tokenReceiver.stopTracking();
        }

        // Cancels a pending login request and drops the reference; the dialog is dismissed next so
        // it does not outlive the window.
        HttpTask request = fbLoginRequest;
        if(request != null){
            request.cancelRequest();
            fbLoginRequest = null;
        }

        if(progressDialog != null){
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is used by both the sign-up form and the login screen, so either one returning
        // RESULT_OK ends here.
        if (requestCode == 1){ // 1: usuario criou a conta com sucesso
            if (resultCode == RESULT_OK) {

                SharedPreferences shared = getSharedPreferences("cliente", MODE_PRIVATE);

                // Lê os dados do cliente salvos localmente
                JSONObject cliente;
                try {
                    // With no stored client the default empty string fails to parse and an empty
                    // object is used, so cpfUsuario becomes "".
                    cliente = new JSONObject(shared.getString("cliente_objeto", ""));
                } catch (JSONException e) {
                    cliente = new JSONObject();
                }

                Intent resultIntent = new Intent();
                resultIntent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));

                // cpf stays "" when the key is missing, holds JSON null, or cannot be read as a
                // string.
                String cpf = "";
                try {
                    if (!cliente.isNull("cpf")) {
                        cpf = cliente.getString("cpf");
                    }
                } catch (JSONException e) {
                }
                resultIntent.putExtra("cpfUsuario", cpf);

                setResult(RESULT_OK, resultIntent);
                finish();
            }

        }else if(requestCode == 6){
            // Request 6 comes from the terms screen opened after a Facebook login.
            if(resultCode == RESULT_OK){
                // Ok, já continuou o fluxo normal aqui
                finishWithToken();
            }else{
                // Termo não aceito: desloga e volta para a tela inicial
                AccountStorage.logout(this);
                // Declining the terms logs out and opens the highlights screen with
                // FLAG_ACTIVITY_CLEAR_TOP; this activity sets no result here.
                Intent resultIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(resultIntent);
            }
        }

        // Runs for every request code, including after finish, so the Facebook SDK still gets its
        // own activity result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask source) {
        // Dispensa dialog ao receber conexão
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (source instanceof FacebookLoginRequest) {

            // The returned client is saved before its id is checked, so an unknown user (id 0) is
            // stored too.
            Cliente cliente = (Cliente) source.getResult();
            cliente.save(CadastrarContaActivity.this);

            if(cliente.getId() != 0){

                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncate(getString(R.string.ga_conta_shopping)));
                bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
                bundle.putString("meio", truncate(getString(R.string.ga_facebook)));
                analytics.logEvent("login_concluido", bundle);

                // The cookie from the response is saved; if it is still absent afterwards, the
                // flow finishes directly without checking the terms.
                AccountStorage.saveAccountCookie(this, source.cookie);

                if (AccountStorage.hasAccountCookie(this)) {

                    SharedPreferences shared = CadastrarContaActivity.this.getSharedPreferences("cliente",
                        Context.MODE_PRIVATE);
                    // Reads termo_aceito from the stored client; a missing key or unparseable
                    // object leaves isTermo false, which sends the user to the terms screen.
                    JSONObject clienteObjeto;
                    try {
                        clienteObjeto = new JSONObject(shared.getString("cliente_objeto", ""));
                    } catch (JSONException e) {
                        clienteObjeto = new JSONObject();
                    }
                    boolean isTermo = false;
                    try {
                        isTermo = clienteObjeto.getBoolean("termo_aceito");
                    } catch (JSONException e) {
                    }

                    if (!isTermo) {
                        // falta aceitar a lgpd
                        Intent resultIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(TermoDeUsoRalratroPlazaActivity.class).getClass());
                        resultIntent.putExtra("aceitar_termo", true);
                        // Request 6 brings the terms result back to onActivityResult, which
                        // finishes or logs out.
                        startActivityForResult(resultIntent, 6);

                    } else {
                        finishWithToken();
                    }

                } else {
                    finishWithToken();
                }

            }else{
                // Se o endpoint não retornou id, o usuário não existe na base, então deverá criar uma conta para ele
                openCadastroFormulario(facebookEmail);
            }
        }
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask source) {
        // The server error message is shown, replaced by the generic erro_conexao_conta text when
        // it is empty.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        String message = source.error.getMessage();

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CadastrarContaActivity.this);
        alertBuilder.setTitle(R.string.erro);
        if(message.isEmpty()){
            message = getString(R.string.erro_conexao_conta);
        }
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(android.R.string.ok, null);
        alertBuilder.show();

    }

    /**
     * Acessa activity de cadastro do usuário
     */
    public final void openCadastroFormulario(String facebookEmail) {
        // Passes the Facebook user id, or "" for an email sign-up, as cadastro_facebook; a
        // RESULT_OK from the form is handled under request 1.
        Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(CadastroContaActivity.class).getClass());

        intent.putExtra("cadastro_facebook", facebookEmail);

        startActivityForResult(intent, 1);
    }

    /**
     * Evento de clicar em botão Cadastro Pré
     * @param v
     */
    public void onClickCadastro(View v) {

        // Only logs the email sign-up choice before opening the form with no Facebook id.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getCategoriaName()));
        bundle.putString("item_nome", truncate(getString(R.string.ga_email)));
        analytics.logEvent("escolher_sign_up", bundle);

        openCadastroFormulario("");
    }

    /**
     * Eveneto de clicar em botão formulário de cadastro via Facebook
     * @param v botão Quero logar com facebook
     */
    public void onClickCadastroFacebook(View v) {

        // The analytics category comes from getCategoriaName, so indexes without a screen name log
        // an empty category.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getCategoriaName()));
        bundle.putString("item_nome", truncate(getString(R.string.ga_facebook)));
        analytics.logEvent("escolher_sign_up", bundle);

        //desloga o usuario se ele estiver logado no facebook
        LoginManager.getInstance().logOut();

        // The email permission is requested alongside public_profile, and the tracker needs the
        // token's user id before it sends anything.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Eveneto de clicar em botão formulário de cadastro via Google
     * @param v botão Quero logar com Google
     */
    public void onClickCadastroGoogle(View v) {

        // Only logs the Google choice; no login is started here.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getCategoriaName()));
        bundle.putString("item_nome", truncate(getString(R.string.ga_google)));
        analytics.logEvent("escolher_sign_up", bundle);
    }

    public void cadastrarComMobilicidade(View v){
    }

    public void onClickEntrar(View v) {
        // Para de acompanhar as mudanças do token do facebook
        AccessTokenTracker fact = facebookTokenReceiver;
        if (fact.isTracking()) {
            fact.stopTracking();
        }
        Intent intentEntrar = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(EntrarContaActivity.class).getClass());
        // Forwards the current index so the login screen receives the same context, and its
        // RESULT_OK is handled under request 1.
        intentEntrar.putExtra("index_tela", telaIndex);
        startActivityForResult(intentEntrar, 1);
    }

    public final void finishWithToken() {

        // Clears exibirMenuPular and returns the stored account cookie as tokenUsuario to the
        // caller with RESULT_OK.
        SharedPreferences prefs = this.getSharedPreferences(getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exibirMenuPular", false);
        editor.apply();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void onClickLoginNTK(View v) {
        // Only logs the partner login choice; no login is started here.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getCategoriaName()));
        bundle.putString("item_nome", truncate(getString(R.string.ga_parceiro)));
        analytics.logEvent("escolher_sign_up", bundle);
    }
}
