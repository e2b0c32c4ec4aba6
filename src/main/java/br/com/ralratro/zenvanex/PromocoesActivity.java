/*
 * Shows the shopping center's promotions, fetched in the background, and lets the user log in,
 * edit the account or log out. It also registers the device's push token with the server. onCreate
 * asks for notification permission and checks Google Play services. It then either asks Firebase
 * for a push token or sends a cached one, wires the toolbar and buttons, and ends with
 * loadPromocoes. The list, sign-out and token-send requests each get this activity as listener,
 * and onSuccess and onFailure dispatch on the task's concrete type. showProgress shows the shared
 * progressDialog before list and sign-out requests, and those callbacks dismiss it; logout clears
 * the session, refreshes the buttons and reloads the list.
 */
package br.com.ralratro.zenvanex;

import androidx.appcompat.app.AlertDialog;
import analytics.AnalyticsTracker;
import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import analytics.AnalyticsEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.app.ActivityCompat;
import adapters.PromocoesAdapter;
import app.zenvanex.api.ApiTask;
import app.zenvanex.api.DevicePushRequest;
import app.zenvanex.api.PromoListTask;
import app.zenvanex.api.SignOutRequest;
import com.google.android.gms.common.GoogleApiAvailability;
import callbacks.CompleteListener;
import androidx.core.content.ContextCompat;
import listeners.AppBarStateChangeListener;
import listeners.RecyclerItemClickListener;
import app.ui.listeners.AnalyticsActivity;
import app.ui.listeners.DismissDialogClickListener;
import app.ui.listeners.FinishOnDismissListener;

import br.com.ralratro.zenvanex.componente.TextViewCustomFont;
import br.com.ralratro.zenvanex.componente.ToolbarCustomFont;
import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import analytics.Analytics;

import java.util.ArrayList;

/**
 * Implements ApiTask.ApiTaskListener so it can be passed as the listener to the PromoListTask,
 * SignOutRequest and DevicePushRequest requests it starts.
 */
public class PromocoesActivity extends AnalyticsActivity implements ApiTask.ApiTaskListener {

    public LinearLayout acoesAutenticadoLayout;
    public TextView termoUsoTextView;
    public Button acessarContaButton;
    public RecyclerView recyclerView;
    /**
     * One dialog shared by all requests: showProgress reuses it while it is showing, the callbacks
     * dismiss it for every task except DevicePushRequest, and onDestroy dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * These task references are kept so onDestroy can cancel them; starting a new task of the same
     * kind overwrites the reference.
     */
    public PromoListTask promocoesTask;
    public SignOutRequest logoutTask;
    public DevicePushRequest tokenTask;

    /**
     * Holds this activity so the anonymous listeners below can pass it to AnalyticsEvent.
     */
    public PromocoesActivity promocoesActivity;
    /**
     * Used as the SharedPreferences mode and as the getPackageInfo flags.
     */
    public static final int defaultValue = 0;
    public PromocoesAdapter adapter;
    /**
     * Backing list of the adapter, read by position in the click handler. After the first
     * non-empty load it is cleared and refilled in place rather than replaced, so the adapter and
     * the click handler keep sharing one list.
     */
    public ArrayList<Promocao> promocoes;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.promocoes);
        this.promocoesActivity = this;

        // Pede pra mostrar notificacoes no Android 13
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                // The flag is only set in onRequestPermissionsResult after a denial, so until then
                // the permission is requested directly.
                boolean pediuPermissaoNotificacao = getSharedPreferences(
                        getString(R.string.shared_pref_prefix), 0).getBoolean(
                        "pediuPermissaoNotificacaoAnteriormente", false);

                if (!pediuPermissaoNotificacao) {
                    // Request code 1 is the one onRequestPermissionsResult checks; it is unrelated
                    // to activity request code 1 used for login.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            1);
                } else {
                    // After a recorded denial, the app asks again only when the system says a
                    // rationale should be shown; otherwise no request is made.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                1);
                }
            }
        }

        // Verificar se os servicos necessarios para as notificacoes estao disponiveis
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        // Zero is the success code of GoogleApiAvailability. Any other result sets naoConfigurado,
        // so no push token is fetched or sent on this launch.
        int resultado = googleApi.isGooglePlayServicesAvailable(this);
        boolean naoConfigurado = false;
        if (resultado != 0) {
            if (googleApi.isUserResolvableError(resultado)) {
                Dialog dialog = googleApi.getErrorDialog(this, resultado, 9000, null);
                // Cannot be cancelled by back or outside touch; its dismissal goes to
                // FinishOnDismissListener built on this activity.
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new FinishOnDismissListener(this));
                dialog.show();

            } else {
                Log.i(getClass().getSimpleName(), "This device is not supported.");
            }
            naoConfigurado = true;
        }

        // Recuperar token de push e enviar para o servidor
        if (!naoConfigurado) {
            // The token is cached under gcmToken. saveToken stores it after a successful send and
            // stores null after a failed one, so a failed send leads to a fresh Firebase request
            // on the next launch.
            String gcmToken = getSharedPreferences(getString(R.string.shared_pref_prefix), 0).getString("gcmToken", null);
            if (gcmToken == null) {
                // solicita o token se nao esta salvo
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new CompleteListener(1, this));
            } else {
                // envia o token para a API
                tokenTask = new DevicePushRequest(getApplicationContext(), this, gcmToken);
                // Runs without the progress dialog; the outcome arrives in onSuccess or onFailure
                // as a DevicePushRequest.
                tokenTask.start();
            }
        }

        ToolbarCustomFont toolbarLayout = (ToolbarCustomFont) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarLayout);
        // The title starts empty so that only ToolbarTitleListener sets it, as the app bar
        // collapses and expands.
        getSupportActionBar().setTitle(null);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbarLayout);
        // The collapsing layout's own title is turned off so it does not compete with the toolbar
        // title.
        collapsingToolbarLayout.setTitleEnabled(false);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new ToolbarTitleListener(toolbarLayout));
        ((TextView) findViewById(R.id.textoTextView)).setText(getString(R.string.ep_nome_shopping));

        acoesAutenticadoLayout = (LinearLayout) findViewById(R.id.acoesAutenticadoLayout);
        acessarContaButton = (Button) findViewById(R.id.acessarContaButton);
        acessarContaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PromocoesActivity.this, LoginActivity.class);
                // Request code 1: onActivityResult reloads the list on RESULT_OK and clears the
                // session locally on RESULT_CANCELED.
                PromocoesActivity.this.startActivityForResult(intent, 1);
            }
        });
        Button sairButton = (Button) findViewById(R.id.sairButton);
        sairButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Logs the start event, shows the dialog and sends the sign-out request with the
                // cached push token, which is null if none is stored. The local session is cleared
                // only when onSuccess runs, or onFailure runs with error code -401.
                AnalyticsEvent evento = new AnalyticsEvent(PromocoesActivity.this.promocoesActivity);
                evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
                PromocoesActivity.this.analytics.logEvent("logout_iniciado", evento.params);
                PromocoesActivity loginActivity = PromocoesActivity.this;
                loginActivity.showProgress();
                String gcmToken = loginActivity.getSharedPreferences(loginActivity.getString(R.string.shared_pref_prefix), defaultValue).getString("gcmToken", null);
                loginActivity.logoutTask = new SignOutRequest(loginActivity, loginActivity, gcmToken);
                loginActivity.logoutTask.start();
            }
        });
        Button editarButton = (Button) findViewById(R.id.alterarCadastroButton);
        editarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PromocoesActivity.this, EdicaoActivity.class);
                // Request code 3: only a result code of 401 from the edit screen is acted on, by
                // logging out and opening login again.
                PromocoesActivity.this.startActivityForResult(intent, 3);
            }
        });
        this.termoUsoTextView = (TextView) findViewById(R.id.termoUso);
        termoUsoTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PromocoesActivity.this.getApplicationContext(), br.com.ralratro.mobitsplaza.TermoDeUsoActivity.class);
                intent.putExtra("VERTERMO", true);
                // Builds the terms URL from base_url of a separate R class plus a fixed path.
                intent.putExtra("URL", PromocoesActivity.this.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.base_url) + "/docs/termos_conta_shopping.html");
                PromocoesActivity.this.startActivity(intent);
            }
        });
        TextView versaoTextView = (TextViewCustomFont) findViewById(R.id.versao);
        try {
            // If the package name is not found, the version label keeps whatever text the layout
            // gives it.
            versaoTextView.setText(this.getString(R.string.ep_versao,
                    getPackageManager().getPackageInfo(getPackageName(), defaultValue).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.recyclerView.setHasFixedSize(true); // otimizacao
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        // Clicks are mapped by adapter position into promocoes, so this list must stay in step
        // with what the adapter shows.
        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {

                Promocao promocao = PromocoesActivity.this.promocoes.get(i);

                AnalyticsEvent evento = new AnalyticsEvent(PromocoesActivity.this.promocoesActivity);
                evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
                evento.put("item_nome", promocao.nome);
                evento.put("item_id", String.valueOf(promocao.id));
                PromocoesActivity.this.analytics.logEvent("selecionar_item_na_lista", evento.params);

                PromocoesActivity.this.abrirPromocao(promocao);
            }
        }));
        // First load of the list; onResume, which follows, sets the login and logout button
        // visibility.
        loadPromocoes();
    }

    protected void abrirPromocao(Promocao promocao) {
        // Only a promotion whose tipo is 2 opens the detail screen under request code 2; any other
        // value only shows an unexpected-error toast.
        if (promocao.tipo == 2) {
            Intent intent = new Intent(this, PromocaoActivity.class);
            intent.putExtra("promocao", promocao);
            startActivityForResult(intent, 2);
        }
        else {
            Toast.makeText(this, R.string.ep_erro_inesperado, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_atualizar, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The refresh action logs an event and reloads through the same path as the first load.
        if (itemId == R.id.action_atualizar) {

            AnalyticsEvent evento = new AnalyticsEvent(PromocoesActivity.this.promocoesActivity);
            evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
            analytics.logEvent("recarregar_lista", evento.params);
            loadPromocoes();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a denial for request code 1 is handled; a grant or an empty grantResults array does
        // nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String mensagem = getString(R.string.ep_permissao_notificacao_negada,
                    getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.app_name));
            builder.setMessage(mensagem);
            builder.setPositiveButton(R.string.ep_botao_ok, new DismissDialogClickListener(0));
            builder.create().show();

            // Recording that the permission was asked makes the next onCreate skip the direct
            // request and ask only when a rationale is due.
            SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.shared_pref_prefix), 0).edit();
            edit.putBoolean("pediuPermissaoNotificacaoAnteriormente", true);
            edit.apply();
        }
    }

    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so login or logout done in other activities shows
        // up in the buttons.
        updateAuthButtons();
        AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_promocoes));
    }

    public void updateAuthButtons() {

        SessionManager sessionManager = SessionManager.getInstance(this);
        String token = sessionManager.getToken();
        // The user counts as authenticated whenever SessionManager returns a non-null token,
        // whatever its content.
        boolean autenticado = (token != null);
        if (autenticado) {
            this.acoesAutenticadoLayout.setVisibility(View.VISIBLE);
            this.termoUsoTextView.setVisibility(View.VISIBLE);
            this.acessarContaButton.setVisibility(View.GONE);
        } else {
            this.acoesAutenticadoLayout.setVisibility(View.GONE);
            // The terms link is INVISIBLE rather than GONE when logged out, so it keeps its space
            // in the layout.
            this.termoUsoTextView.setVisibility(View.INVISIBLE);
            this.acessarContaButton.setVisibility(View.VISIBLE);
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1) {

            // Login result: RESULT_OK reloads the list with the new session, and RESULT_CANCELED
            // goes through logout so the user continues without an account.
            if (resultCode == RESULT_OK) // Usuario autenticado, carregar dados
                loadPromocoes();
            else if (resultCode == RESULT_CANCELED) // Usuario cancelou, comecar a usar sem login
                logout();

        } else if (requestCode == 2) {
            // Detail screen result: both outcomes reload the list, and RESULT_CANCELED also
            // refreshes the auth buttons.
            if (resultCode == RESULT_OK) {
                loadPromocoes();
            } else if (resultCode == RESULT_CANCELED) {
                loadPromocoes();
                updateAuthButtons();
            }
        } else if (requestCode == 3) {
            // Edit screen returned 401: the start event is logged, the session is cleared, the
            // completion event is logged, and login opens again under request code 1.
            if (resultCode == 401) {
                AnalyticsEvent evento = new AnalyticsEvent(this.promocoesActivity);
                evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
                analytics.logEvent("logout_iniciado", evento.params);

                logout();

                // The same event object is reused, so the completion event carries the category
                // plus the success flag.
                evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
                evento.put(R.string.ep_ga_com_sucesso, "sucesso");
                analytics.logEvent("logout_concluido", evento.params);

                // Pedir login novamente
                Intent intent1 = new Intent(this, LoginActivity.class);
                startActivityForResult(intent1, 1);
            }
        }
    }


    /**
     * Carregar promocoes de forma assincrona
     */
    public void loadPromocoes() {
        // Mostrar progresso
        showProgress();
        // showProgress returns early while the dialog is showing, so repeated loads share one
        // dialog. Each call replaces the promocoesTask reference that onDestroy cancels.
        this.promocoesTask = new PromoListTask(this, this);
        this.promocoesTask.start();
    }


    @Override
    public void onSuccess(ApiTask apiTask) {
        // The dialog is dismissed for every task type except the token send, which never
        // showed it.
        if (this.progressDialog != null && !(apiTask instanceof DevicePushRequest)) {
            this.progressDialog.dismiss();
        }

        if (apiTask instanceof PromoListTask) {
            // The task's result is cast without a check; it is used as a list of Promocao.
            ArrayList<Promocao> listaPromocoes = (ArrayList<Promocao>) apiTask.getResult();
            // An empty result clears items from an earlier load and shows the notice.
            if (!listaPromocoes.isEmpty()) {
                // recycler view
                if (this.adapter == null) {
                    // The first non-empty result becomes the backing list itself, and later loads
                    // copy into it. For example, a first load of 5 items builds the adapter; a
                    // second load of 3 clears and refills it with 3; a third load of 0 clears it
                    // and shows the notice.
                    this.promocoes = listaPromocoes;
                    this.adapter = new PromocoesAdapter(promocoes);
                    recyclerView.setAdapter(adapter);
                } else {
                    this.promocoes.clear();
                    this.promocoes.addAll(listaPromocoes);
                    this.adapter.notifyDataSetChanged();
                }

                findViewById(R.id.avisoLayout).setVisibility(View.GONE);
            } else {
                // If no load has returned items yet, the adapter and promocoes are both null, so
                // only the empty-list notice is shown.
                if (this.adapter != null) {
                    this.promocoes.clear();
                    this.adapter.notifyDataSetChanged();
                }
                findViewById(R.id.avisoLayout).setVisibility(View.VISIBLE);
            }

        } else if (apiTask instanceof SignOutRequest) {
            // The server accepted the sign-out: the completion event is logged, then local state
            // is cleared and the list reloads.
            AnalyticsEvent evento = new AnalyticsEvent(PromocoesActivity.this.promocoesActivity);
            evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
            evento.put(R.string.ep_ga_com_sucesso, "sucesso");
            analytics.logEvent("logout_concluido", evento.params);

            logout();
        } else if (apiTask instanceof DevicePushRequest) {
            // The token just sent is cached, so the next onCreate sends it again instead of asking
            // Firebase.
            String token = ((DevicePushRequest) apiTask).token;
            saveToken(token);
            Log.i("teste", "token enviado ao servidor - salva localmente agora");
        }
    }

    @Override
    public void onFailure(ApiTask apiTask) {
        if (this.progressDialog != null && !(apiTask instanceof DevicePushRequest)) {
            this.progressDialog.dismiss();
        }

        if (apiTask instanceof PromoListTask) {
            // A failed list load keeps any items already shown and also shows the notice, with a
            // toast message picked by the error code.
            Toast.makeText(this, ErroConexaoException.getMensagemErro(apiTask.error.codigo), Toast.LENGTH_SHORT).show();
            findViewById(R.id.avisoLayout).setVisibility(View.VISIBLE);
        } else if (apiTask instanceof SignOutRequest) {
            ErroConexaoException erro = apiTask.error;
            // A sign-out answered with -401 still ends the local session. Any other error,
            // including a null one since instanceof is false for null, keeps the user logged in
            // and shows a toast.
            if (erro instanceof ErroConexaoException && erro.codigo == -401) {
                logout();

            }
            else {
                Toast.makeText(this, R.string.ep_erro_conexao_inesperado, Toast.LENGTH_SHORT).show();
            }
        } else if (apiTask instanceof DevicePushRequest) {
            Log.i("teste", "ERRO ao enviar token servidor");
            // Storing null removes the cached token, so the next launch asks Firebase for a new
            // one.
            saveToken(null);
        }
    }

    public void onDestroy() {
        // Cancels every pending request started here and dismisses the dialog before the activity
        // is destroyed.
        if (this.tokenTask != null) {
            this.tokenTask.cancel(true);
            this.tokenTask = null;
        }
        if (this.promocoesTask != null) {
            this.promocoesTask.cancel(true);
            this.promocoesTask = null;
        }
        if (this.logoutTask != null) {
            this.logoutTask.cancel(true);
            this.logoutTask = null;
        }

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Usuario nao autenticado
     */
    public void logout() {
        // Clears only the local session. The Sair button reaches this after the server sign-out,
        // while the cancelled-login and edit-401 paths call it directly.
        SessionManager sessionManager = SessionManager.getInstance(this);
        sessionManager.clear();
        updateAuthButtons();
        loadPromocoes();
    }

    public void showProgress() {
        // A dialog that is already showing is reused, so overlapping requests do not stack
        // dialogs.
        if (this.progressDialog != null && this.progressDialog.isShowing())
            return;
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(null);
        this.progressDialog.setMessage(getString(R.string.ep_aguarde));
        // Not cancellable, so it stays up until a callback or onDestroy dismisses it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.show();
    }

    public void saveToken(String str) {
        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.shared_pref_prefix), 0).edit();
        edit.putString("gcmToken", str);
        // commit writes synchronously, unlike the apply used for the permission flag.
        edit.commit();
    }

    /**
     * Monitoramento do Appbar para mudar o texto da Toolbar toda vez que chegar ao minimo
     */
    public static final class ToolbarTitleListener extends AppBarStateChangeListener {
        /**
         * Toolbar whose title this listener sets as the app bar state changes.
         */
        public final ToolbarCustomFont toolbarLayout;

        public ToolbarTitleListener(ToolbarCustomFont toolbarLayout) {
            this.toolbarLayout = toolbarLayout;
        }

        @Override
        public void onStateChanged(int status) {
            // State 2 shows the promotions title; every other state clears it.
            switch (status) {
                case 2:
                    this.toolbarLayout.setTitle(R.string.ep_promocoes);
                    break;
                default:
                    this.toolbarLayout.setTitle(null);
                    break;
            }
        }
    }
}
