/*
 * Shows one promotion taken from the "promocao" extra. If the promotion already has detalhes,
 * PromocaoFragment is displayed at once. Otherwise a cancellable progress dialog appears, and
 * PromoByKeyRequest (deep link, by chave) or PromoDetailRequest starts. The ConnectionListener
 * callbacks dismiss the dialog, then either show the fragment, hand off to a card-integration
 * intent when the promotion requires one, or report the error, logging out on code -401. The
 * veioDaLoja, veioDePush and veioDeDeep flags, read once in onCreate, change navigation and
 * analytics. onDestroy cancels a pending request and releases the integrator.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Parcelable;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import integration.CartaoIntentFactory;
import app.model.Loja;
import app.model.Promocao;
import app.network.BaseRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.PromoByKeyRequest;
import app.network.PromoDetailRequest;
import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.PromocaoCancelListener;
import app.ui.listeners.DialogActionListener;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class PromocaoActivity extends NavigationActivity implements ConnectionListener, PromocaoFragment.PromocaoListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Replaced by the request result before showPromocaoFragment runs, so the fragment always
     * receives the latest loaded promotion.
     */
    public Promocao promocao;

    /**
     * True when opened from a store screen: isLojaDisabled reports it, and openLoja and the up
     * button then finish back to that store instead of stacking another one.
     */
    public boolean veioDaLoja;
    public boolean veioDePush;
    public boolean veioDeDeep;

    public ProgressDialog progressDialog;
    /**
     * Held so onDestroy can cancel a request still in flight.
     */
    public BaseRequest requisicao;
    public IntegradorCadastroAntecipado integrador;
    /**
     * Lets the anonymous dialog listener in conexaoRetornouComErro pass this activity to
     * setupHelper.
     */
    public PromocaoActivity mActivity = this;


    @Override
    public final boolean isLojaDisabled() {
        return veioDaLoja;
    }

    /**
     * Each call builds a fresh fragment with promocao under "promocao" and replaces whatever the
     * container held.
     */
    public final void showPromocaoFragment(){
        PromocaoFragment frg = RalratroApp.sdkManager.resolve(PromocaoFragment.class);

        Bundle args = new Bundle();
        args.putParcelable("promocao", promocao);

        frg.setArguments(args);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.promocoes_detalhes_frag, frg, null);
        ft.commit();
    }

    public final void showErroDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(getString(R.string.aviso));
        builder.setMessage(getString(R.string.erro_ao_buscar_promocao));
        // Not cancelable, so it closes only through the positive button, whose action is handled
        // by DialogActionListener.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, new DialogActionListener(7, this));
        builder.create().show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promocao);

        final Intent intent = this.getIntent();
        if (intent != null) {
            promocao = intent.getParcelableExtra("promocao");
            veioDaLoja = intent.getBooleanExtra("veioDaLoja", false);
            veioDePush = intent.getBooleanExtra("veioDePush", false);
            veioDeDeep = intent.getBooleanExtra("veioDeDeep", false);

            if (promocao != null) {
                if (promocao.detalhes != null) {
                    // After recreation the FragmentManager restores the earlier fragment, and this
                    // check avoids adding a second one.
                    if (getSupportFragmentManager().findFragmentById(R.id.promocoes_detalhes_frag) == null) {
                        showPromocaoFragment();
                    }
                } else {
                    //Tela de loading
                    progressDialog = ProgressDialog.show(PromocaoActivity.this, null, getString(R.string.carregando), true);
                    progressDialog.setCancelable(true);
                    // Cancelling the loading dialog is handled by PromocaoCancelListener.
                    progressDialog.setOnCancelListener(new PromocaoCancelListener(this));

                    // Deep-link promotions are looked up by chave; otherwise the detail request
                    // uses the partial promotion object.
                    if (veioDeDeep){
                        //Requisição Http
                        requisicao = new PromoByKeyRequest(this, AccountStorage.getAccountCookie(this), promocao.chave);
                    }else{
                        requisicao = new PromoDetailRequest(this, promocao, AccountStorage.getAccountCookie(this));
                    }
                    requisicao.start();
                }
            }

            // Read only for the push analytics event below.
            String textoNotificacao = intent.getStringExtra("textoNotificacao");

            if (veioDePush){
                Bundle params = new Bundle();
                params.putString("categoria", truncate(getString(R.string.ga_notificacao)));
                params.putString("mensagem", truncate(textoNotificacao));
                analytics.logEvent("abrir_notificacao", params);
            }

        }
    }

    @Override
    public final void openLoja(Loja loja) {
        if (veioDaLoja) {
            finish();
        } else {
            LojaActivity lojaActivity = RalratroApp.sdkManager.resolve(LojaActivity.class);
            Intent it = new Intent(this.getApplicationContext(), lojaActivity.getClass());
            it.putExtra("loja", (Parcelable) loja);
            it.putExtra("veioDaPromo", true);
            startActivity(it);
        }
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask task) {
        //Tela de loading
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // -401 marks an expired session: the account is cleared at once and the OK button calls
        // setupHelper. Processing then continues, so the request-specific error below is also
        // shown.
        if (task.error.getCode() == -401) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    setupHelper(mActivity);
                }
            });
            builder.setCancelable(false);
            builder.show();

            AccountStorage.logout(this);
        }

        // A failed detail load shows a snackbar that closes the screen once dismissed; a failed
        // key lookup shows the non-cancelable error dialog.
        if (task instanceof PromoDetailRequest){
            Snackbar snackbar = Snackbar.make(findViewById(R.id.promocao_layout), R.string.erro_ao_buscar_promocao, Snackbar.LENGTH_LONG);
            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {

                @Override
                public final void onDismissed(Snackbar snackbar, int event) {
                    finish();
                }
            });
            snackbar.show();
        }
        if (task instanceof PromoByKeyRequest){
            showErroDialog();
        }
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask task) {
        // Stays empty when the stored client has no CPF, and is passed to the card factory as is.
        String cpf = "";
        //Tela de loading
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (task instanceof PromoDetailRequest){
            promocao = (Promocao)task.getResult();
            showPromocaoFragment();
        }
        if (task instanceof PromoByKeyRequest){
            promocao = (Promocao) task.getResult();

            if (veioDeDeep) {
                Bundle params = new Bundle();
                params.putString("categoria", truncate(getString(R.string.ga_categoria_deeplink_analytics)));
                params.putString("item_tipo", truncate(getString(R.string.ga_promocao)));
                params.putString("item_id", truncate(String.valueOf(promocao.id)));
                analytics.logEvent("ver_item", params);
            }


            // For card-required promotions, the intent is built from dadosIntegracao, the session
            // cookie and the CPF. When the factory returns null, the error dialog is shown;
            // otherwise the intent is started and this screen finishes.
            if (promocao.exigeCartao){
                SharedPreferences myPrefs = getSharedPreferences("cliente", MODE_PRIVATE);
                JSONObject clienteJson;

                try {
                    clienteJson = new JSONObject(myPrefs.getString("cliente_objeto", ""));
                } catch (JSONException e) {
                    clienteJson = new JSONObject();
                }

                JSONObject jsonCategoria = promocao.dadosIntegracao;
                String token = AccountStorage.getAccountCookie(this);

                try {
                    // isNull is true for both a missing key and a JSON null, so cpf is read only
                    // when a value is present.
                    if (!clienteJson.isNull("cpf")) {
                        cpf = clienteJson.getString("cpf");
                    }
                } catch (JSONException e) {
                }

                Intent i = CartaoIntentFactory.criarIntent(this, jsonCategoria, token, cpf);
                if (i != null){
                    startActivityForResult(i, 1);
                    finish();
                }else{
                    showErroDialog();
                }
            }else{
                showPromocaoFragment();
            }
        }
    }

    @Override
    public final void openAntecipado(){
        // Mode 1 integrator; it is kept in a field so onActivityResult and onDestroy can reach it.
        integrador = IntegradorCadastroAntecipado.getIntegradorCadastroAntecipado(this, 1);
        integrador.iniciar();
    }

    @Override
    public final void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (requisicao != null){
            requisicao.cancelRequest();
            requisicao = null;
        }

        if (integrador != null){
            integrador.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 4000 with RESULT_OK starts early registration. Every other code is forwarded to the
        // integrator when one exists.
        if (requestCode == 4000){
            if (resultCode == RESULT_OK){
                openAntecipado();
            }
        }else if(integrador != null){
            integrador.onActivityResult(requestCode, resultCode);
        }
    }

    @Override
    public final void onBackPressed() {
        // The caller always gets RESULT_OK when the user leaves with back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes straight back to the store only when opened from it; otherwise the base class
        // handles it.
        if (id == android.R.id.home && veioDaLoja) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onFragmentStarted() {

    }

    @Override
    public final void onFragmentDestroyed() {

    }

}
