/*
 * Shows the signed-in customer's account screen. onCreate reads payment and loyalty flags from the
 * app's manifest meta-data and fills the views from the locally stored Cliente. It then starts a
 * ProfileRequest behind a non-cancelable progress dialog. The request reports back through the
 * ConnectionListener callbacks, which either refresh the screen with the fetched customer and may
 * open the terms screen, or log the user out and close. atualizarTela turns on the parking-card,
 * loyalty and offers sections from those flags and from SharedPreferences. Buttons and menu items
 * open other screens, several with request codes 3 to 7 that onActivityResult handles, some by
 * logging out and returning result code 2.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.marketcloudsdk.IntegradorMarketCloud;

import app.ui.LogoutClickListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.NoOpDialogClickListener;

import estacionamento.ApagarCartaoListener;
import cupons.CupomActivator;

import app.parking.ui.SimpleDialogListener;

import com.google.android.material.snackbar.Snackbar;

import app.session.AccountStorage;

import app.model.Cliente;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.ProfileRequest;
import app.network.SignOutRequest;

import permission.PermissionChecker;
import analytics.AnalyticsTracker;

public class MinhaContaActivity extends NavigationActivity implements ConnectionListener{
    /**
     * Sign-out request that onDestroy cancels and clears when it is set.
     */
    public SignOutRequest pendingTask;
    /**
     * Profile load started in onCreate; its outcome arrives in conexaoRetornouComSucesso or
     * conexaoRetornouComErro, and onDestroy cancels it.
     */
    private ProfileRequest profileRequest;
    /**
     * Reference to this activity, used inside the anonymous dialog listener in
     * conexaoRetornouComErro, where a plain this would be the listener rather than the activity.
     */
    public MinhaContaActivity activity = this;
    public static final int DEFAULT_RESULT_CODE = 0;
    /**
     * Customer shown on screen: first built from local storage in onCreate, then replaced by the
     * ProfileRequest result, or rebuilt from storage after a successful edit (request code 4).
     */
    public Cliente cliente;
    public ProgressDialog progressDialog;
    public TextView nomeView, cpfView, nascimentoView, emailView;
    public LinearLayout fidelidadeContainer, ofertasFulllabContainer;
    /**
     * Payment type from the PAGAMENTO_DISPONIVEL meta-data; compared with R.integer.pagamento_wps
     * and R.integer.pagamento_nepos_pagpark to choose which stored card and which statement to
     * show.
     */
    public int pagamentoDisponivel;
    /**
     * From the POSSUI_FIDELIDADE meta-data, false when absent; gates the loyalty section in
     * atualizarTela.
     */
    public boolean possuiFidelidade;

    /**
     * Dismisses only a dialog that exists and is showing, so the error, success and onDestroy
     * paths can all call it without checking first.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Refreshes the views from cliente and the payment and loyalty flags. It only ever makes
     * sections visible and never hides them; only request code 3 in onActivityResult hides the
     * offers container. It needs the view fields that onCreate assigns.
     */
    public final void atualizarTela() {
        nomeView.setText(cliente.getNome());
        cpfView.setText(cliente.getCpf());
        nascimentoView.setText(cliente.getBirthDate());
        emailView.setText(cliente.getEmail());

        // WPS branch: the stored card is found through the customer's uuid read from the JSON in
        // the cliente/cliente_objeto preference, not from the cliente field.
        if(pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_wps)){
            View view = findViewById(R.id.informcoes_pagamento_estacionamento_container);

            if (view != null) {
                view.setVisibility(View.VISIBLE);

                if(pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_wps)) {
                    Context applicationContext = getApplicationContext();
                    SharedPreferences preferencias = applicationContext.getSharedPreferences("cliente", MODE_PRIVATE);
                    JSONObject clienteJson;
                    try {
                        // Missing or malformed stored JSON falls back to an empty object, so the
                        // uuid lookup below fails into its catch instead of escaping.
                        clienteJson = new JSONObject(preferencias.getString("cliente_objeto", ""));
                    } catch (JSONException e) {
                        clienteJson = new JSONObject();
                    }
                    String uuid = "";
                    try {
                        uuid = clienteJson.getString("uuid");
                    } catch (JSONException e) {
                        // sem uuid salvo, usa string vazia
                    }
                    // Card data lives in a preferences file named per customer: uuid u1 gives the
                    // file CARTAOWPSu1, whose CARTAOMASCARADO entry holds the masked number shown
                    // below.
                    String cartao = "CARTAOWPS" + uuid;
                    String cartaoMascarado = applicationContext.getSharedPreferences(cartao, MODE_PRIVATE).getString("CARTAOMASCARADO", "");
                    // Only a non-empty masked number reveals the card-number row and fills its
                    // text.
                    if (!cartaoMascarado.equalsIgnoreCase("")) {
                        View container = findViewById(R.id.informacao_numero_cartao_container);
                        if (container != null) {
                            container.setVisibility(View.VISIBLE);
                            TextView texto = (TextView) findViewById(R.id.informacao_numero_cartao_texto);
                            if (texto != null) {
                                texto.setText(cartaoMascarado);
                            }
                        }
                    }
                }
            }
        }
        if(pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_nepos_pagpark)) {
            View view = findViewById(R.id.informcoes_pagamento_estacionamento_container);

            if (view != null) {
                view.setVisibility(View.VISIBLE);
                if (pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_nepos_pagpark)) {
                    Context applicationContext = getApplicationContext();
                    SharedPreferences preferencias = applicationContext.getSharedPreferences("cliente", MODE_PRIVATE);
                    JSONObject clienteJson;
                    try {
                        clienteJson = new JSONObject(preferencias.getString("cliente_objeto", ""));
                    } catch (JSONException e) {
                        clienteJson = new JSONObject();
                    }
                    String uuid = "";
                    try {
                        uuid = clienteJson.getString("uuid");
                    } catch (JSONException e) {
                        // sem uuid salvo, usa string vazia
                    }
                    // NEPOS card files also carry the parking establishment id: uuid u1 with id e9
                    // gives CARTAONEPOSu1e9. The rest mirrors the WPS branch.
                    String cartao = "CARTAONEPOS" + uuid + applicationContext.getString(R.string.id_estabelecimento_estacionamento_nepos_pagpark);
                    String cartaoMascarado = applicationContext.getSharedPreferences(cartao, MODE_PRIVATE).getString("CARTAOMASCARADO", "");

                    if (!cartaoMascarado.equalsIgnoreCase("")) {
                        View container = findViewById(R.id.informacao_numero_cartao_container);
                        if (container != null) {
                            container.setVisibility(View.VISIBLE);
                            TextView texto = (TextView) findViewById(R.id.informacao_numero_cartao_texto);
                            if (texto != null) {
                                texto.setText(cartaoMascarado);
                            }
                        }
                    }
                }
            }
        }
        // The loyalty section appears only when loyalty is enabled and the customer's JSON has a
        // non-null, non-empty codigo_modalidade. A JSON null, a missing key or a parse error all
        // count as empty.
        if (possuiFidelidade) {
            String codigoModalidade;
            try {
                if (!cliente.json.isNull("codigo_modalidade")) {
                    codigoModalidade = cliente.json.getString("codigo_modalidade");
                } else {
                    codigoModalidade = "";
                }
            } catch (JSONException e) {
                codigoModalidade = "";
            }
            if (!codigoModalidade.equalsIgnoreCase("")) {
                fidelidadeContainer.setVisibility(View.VISIBLE);
            }
        }

        // The offers section shows when beacon permissions are granted and the FullLab choice has
        // not been denied.
        if(PermissionChecker.hasBeaconPermissions(this) && !PermissionChecker.isFullLabDenied(this)) {
            ofertasFulllabContainer.setVisibility(View.VISIBLE);
        }

        // The cell list becomes visible as soon as any direct child that is a ViewGroup is
        // visible. Plain views don't count, and the list is never hidden here.
        LinearLayout lista = findViewById(R.id.minha_conta_celulas);

        for (int i = 0; i < lista.getChildCount(); i++) {
            View view = lista.getChildAt(i);
            if(view instanceof ViewGroup && view.getVisibility() == View.VISIBLE){
                lista.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Handles a failed request; the progress dialog is dismissed first on every path. Error code
     * -401 logs out. For any request but sign-out, the user must first confirm a non-cancelable
     * dialog; for sign-out the logout happens at once. Both of these set RESULT_OK and call
     * setupHelper instead of finish. A ProfileRequest failing with any other code except -1000
     * logs out and finishes. Everything else, including -1000, only shows a snackbar.
     */
    @Override
    public final void conexaoRetornouComErro(HttpTask requisicao) {
        dismissProgressDialog();

        if (requisicao.error.getCode() == -401) {
            if(!(requisicao instanceof SignOutRequest)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.aviso);
                builder.setMessage(R.string.erro_sessao_expirada);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AccountStorage.logout(activity);
                        Intent mIntent = new Intent();
                        // Define o resultado da Activity
                        setResult(Activity.RESULT_OK, mIntent);
                        setupHelper(activity);
                    }
                });

                // Not cancelable, so back and outside touches can't dismiss it; the only way out
                // is the OK button that logs out.
                builder.setCancelable(false);
                builder.show();
            }
            else {
                AccountStorage.logout(this);
                Intent mIntent = new Intent();
                // Define o resultado da Activity
                setResult(Activity.RESULT_OK, mIntent);
                setupHelper(this);
            }
        } else if ((requisicao instanceof ProfileRequest) && requisicao.error.getCode() != -1000) {
            AccountStorage.logout(this);
            Intent mIntent = new Intent();
            // Define o resultado da Activity
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        } else {
            Snackbar.make(findViewById(R.id.minha_conta_layout), R.string.erro_conexao_conta, -1).show();
        }
    }

    /**
     * Handles a successful request. After sign-out it logs logout_concluido, logs out locally,
     * calls IntegradorMarketCloud.checaContactKeyCliente and finishes with RESULT_OK. After a
     * profile load it saves and shows the customer. Then, if an account cookie exists, it opens
     * the terms screen for acceptance (request code 6) unless the stored JSON has termo_aceito
     * true.
     */
    @Override
    public final void conexaoRetornouComSucesso(HttpTask requisicao) {
        if (requisicao instanceof SignOutRequest) {
            dismissProgressDialog();

            Bundle bundle = new Bundle();
            bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("logout_concluido", bundle);

            AccountStorage.logout(this);
            // Runs after AccountStorage.logout, so the Cliente passed in is built from whatever
            // storage holds after logout.
            IntegradorMarketCloud.checaContactKeyCliente(new Cliente(AccountStorage.getClientJson(getBaseContext())), getBaseContext());
            Intent mIntent = new Intent();
            // Define o resultado da Activity
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        } else if (requisicao instanceof ProfileRequest) {
            dismissProgressDialog();
            cliente = (Cliente) requisicao.getResult();
            // The termo_aceito check below reads the cliente_objeto preference, not this object.
            cliente.save(this);
            atualizarTela();

            if (AccountStorage.hasAccountCookie(this)){
                boolean termoAceito = false;
                SharedPreferences preferencias = getSharedPreferences("cliente", MODE_PRIVATE);
                JSONObject clienteJson;
                try {
                    clienteJson = new JSONObject(preferencias.getString("cliente_objeto", ""));
                } catch (JSONException e) {
                    clienteJson = new JSONObject();
                }
                try {
                    // A missing key or unparsable stored JSON leaves termoAceito false, which
                    // sends the user to accept the terms.
                    termoAceito = clienteJson.getBoolean("termo_aceito");
                } catch (JSONException e) {
                    // sem a informação, considera o termo como não aceito
                }
                if (!termoAceito) {
                    Intent segundaPaginaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(TermoDeUsoRalratroPlazaActivity.class).getClass());
                    segundaPaginaIntent.putExtra("aceitar_termo", true);
                    startActivityForResult(segundaPaginaIntent, 6);
                }
            }
        }
    }

    /**
     * Request codes all come from this class: 3 is FullLab consent, 4 edit account, 5 change
     * password, 6 terms acceptance and 7 delete account. RESULT_FIRST_USER from 4, 5 or 7 logs out
     * and finishes with result code 2. Other results for 5 are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3) {
            // Verificação se a requisicao ocorreu com sucesso
            if (resultCode == Activity.RESULT_OK) {
                ofertasFulllabContainer.setVisibility(View.GONE);
            }
        } else if (requestCode == 4) {
            // Verificação se a requisicao ocorreu com sucesso
            if (resultCode == Activity.RESULT_OK) {
                cliente = new Cliente(this);
                atualizarTela();
            } else if(resultCode == Activity.RESULT_FIRST_USER){
                AccountStorage.logout(this);
                Intent mIntent = new Intent();
                // Define o resultado da Activity
                setResult(2, mIntent);
                finish();
            }
        } else if (requestCode == 5) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                AccountStorage.logout(this);
                // Define o resultado da Activity
                setResult(2);
                finish();
            }
        } else if(requestCode == 6){
            // Any result but acceptance, including backing out, logs out and returns to
            // DestaquesActivity with CLEAR_TOP. This branch does not call finish itself.
            if(resultCode != Activity.RESULT_OK){
                AccountStorage.logout(this);
                Intent segundaPaginaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
                segundaPaginaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(segundaPaginaIntent);
            }
        } else if(requestCode == 7){
            // Finishes without calling setResult here, so the caller gets whatever result was set
            // earlier, RESULT_CANCELED by default.
            if(resultCode == Activity.RESULT_OK){
                finish();
            } else if(resultCode == Activity.RESULT_FIRST_USER){
                AccountStorage.logout(this);
                // Define o resultado da Activity
                setResult(2);
                finish();
            }
        }
    }

    /**
     * Started for result 3, so a RESULT_OK from the consent screen hides the offers container.
     */
    public void onClickIrParaAutorizarOfertas(View view) {
        Intent segundaPaginaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(IntervencaoFullLabActivity.class).getClass());
        startActivityForResult(segundaPaginaIntent, 3);
    }

    public void onClickIrParaListarParceiros(View view) {
        Intent segundaPaginaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ParceirosActivity.class).getClass());
        startActivity(segundaPaginaIntent);
    }

    /**
     * Request code 4: RESULT_OK rebuilds cliente from storage and refreshes the screen;
     * RESULT_FIRST_USER logs out.
     */
    public void onClickEditarCadastro(View view) {
        Intent segundaPaginaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(EditarContaActivity.class).getClass());
        startActivityForResult(segundaPaginaIntent, 4);
    }

    /**
     * Asks before deleting the stored card. The payment type is captured now and handed to
     * ApagarCartaoListener, which handles the Sim answer.
     */
    public void onClickApagarCartao(View view){
        final int pagamento = pagamentoDisponivel;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titulo_confirmar_apagar);
        builder.setMessage(R.string.mensagem_confirmar_apagar);
        builder.setPositiveButton(R.string.sim, new ApagarCartaoListener(this, pagamento));
        builder.setNegativeButton(R.string.nao, new SimpleDialogListener(3));
        builder.show();
    }

    public void onClickIrParaExtrato(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_extrato_estacionamento)));
        analytics.logEvent("ver_item", bundle);

        int pagamento = pagamentoDisponivel;

        // Both payment types ask the same activator, which opens the configured gateway's statement
        // (WPS: the framework's; NEPOS: the app's). Any other type opens nothing, though the
        // analytics event above is still logged.
        if(pagamento == getResources().getInteger(R.integer.pagamento_wps)){
            CupomActivator.getInstance(this).abrirExtrato(this);
        }

        if(pagamento == getResources().getInteger(R.integer.pagamento_nepos_pagpark)){
            CupomActivator.getInstance(this).abrirExtrato(this);
        }
    }

    /**
     * Logs ver_item with the loyalty statement category, then opens ExtratoFidelidadeActivity
     * without expecting a result.
     */
    public void onClickIrParaExtratoFidelidade(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_extrato_fidelidade)));
        analytics.logEvent("ver_item", bundle);

        Intent segundaPaginaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ExtratoFidelidadeActivity.class).getClass());
        startActivity(segundaPaginaIntent);
    }

    /**
     * Order matters. The meta-data flags and the view fields must both be set before the final
     * atualizarTela, which shows the locally stored customer until the ProfileRequest answers.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.minha_conta);

        cliente = new Cliente(this);

        try {
            ApplicationInfo applicationInfo =
                    getPackageManager().getApplicationInfo(
                            activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // If the application has no meta-data bundle, the exception is swallowed and both
            // fields keep their Java defaults, 0 and false.
            pagamentoDisponivel = bundle.getInt("PAGAMENTO_DISPONIVEL", getResources().getInteger(R.integer.sem_pagamento));
            possuiFidelidade = bundle.getBoolean("POSSUI_FIDELIDADE", false);
        } catch (Exception e) {
            // sem meta-dados, mantém os valores padrão
        }

        TextViewCustomFont textoTermoDeUso = (TextViewCustomFont)findViewById(R.id.compartilhamento_dados_descricao);
        // The data-sharing text is a format string filled with the nome_extenso_shopping string.
        textoTermoDeUso.setText(getString(R.string.compartilhamento_dados_descricao, getString(R.string.nome_extenso_shopping)));

        profileRequest = new ProfileRequest(this, AccountStorage.getAccountCookie(this));
        profileRequest.start();

        // Not cancelable; either connection callback or onDestroy dismisses it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(false);

        nomeView = (TextView) findViewById(R.id.nome_cliente_conta);
        cpfView = (TextView) findViewById(R.id.cpf_cliente_conta);
        nascimentoView = (TextView) findViewById(R.id.nascimento_cliente_conta);
        emailView = (TextView) findViewById(R.id.email_cliente_conta);

        fidelidadeContainer = (LinearLayout) findViewById(R.id.minha_conta_fidelidade_container);
        ofertasFulllabContainer = (LinearLayout) findViewById(R.id.minha_conta_ofertas_fulllab_container);

        atualizarTela();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bt_mais_opcoes_conta, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        // The pending sign-out and profile requests are cancelled and cleared before teardown. The
        // dialog is dismissed so it does not outlive the window.
        if (pendingTask != null) {
            pendingTask.cancelRequest();
            pendingTask = null;
        }
        if (profileRequest != null) {
            profileRequest.cancelRequest();
            profileRequest = null;
        }

        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Logout asks for confirmation through LogoutClickListener. Change password (5) and delete
        // account (7) expect results. The terms item passes VERTERMO true and expects none.
        if (item.getItemId() == R.id.menu_bt_sair) {
            AlertDialog.Builder mensagemLogout = new AlertDialog.Builder(this);
            mensagemLogout.setMessage(getString(R.string.deseja_sair));
            mensagemLogout.setPositiveButton(getString(R.string.sim), new LogoutClickListener(this));
            mensagemLogout.setNegativeButton(getString(R.string.nao), new NoOpDialogClickListener());
            mensagemLogout.create().show();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_alterar_senha) {
            Intent segundaPaginaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(TrocarSenhaContaActivity.class).getClass());
            startActivityForResult(segundaPaginaIntent, 5);
            return true;
        } else if (item.getItemId() == R.id.menu_bt_termos_de_uso) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncate(getString(R.string.ga_conta_shopping)));
            analytics.logEvent("exibir_termos", bundle);

            Intent segundaPaginaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(TermoDeUsoRalratroPlazaActivity.class).getClass());
            segundaPaginaIntent.putExtra("VERTERMO", true);
            startActivity(segundaPaginaIntent);
            return true;
        } else if (item.getItemId() == R.id.menu_bt_excluir_conta) {
            Intent segundaPaginaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ExcluirContaActivity.class).getClass());
            startActivityForResult(segundaPaginaIntent, 7);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        // Runs on every resume, not only the first, so each return to this screen reports a screen
        // view.
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_perfil_conta));
    }
}
