/*
 * Main shopping-mall screen: onCreate calls loadShopping, which shows a cancellable progress
 * dialog and starts a ShoppingDataRequest with the stored account cookie, reporting back through
 * the ConnectionListener callbacks. On success with data it places the resolved ShoppingFragment,
 * with the list under the "shopping" argument, into shopping_principal_frag. A null result shows a
 * snackbar that closes the screen, and errors show either the no-internet view or a snackbar. The
 * public View methods are layout click handlers that read their target from the view's tag and log
 * an analytics event first. The menu offers share and refresh, and refresh runs loadShopping
 * again.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.ShoppingDataRequest;
import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.ShoppingCancelListener;

import app.model.Shopping;

import java.util.ArrayList;

import analytics.AnalyticsTracker;

/**
 * Tela principal do app
 */
public class ShoppingActivity extends NavigationActivity implements ConnectionListener {

    /**
     * Assigned on every loadShopping call, which onCreate always makes, so the isShowing checks
     * elsewhere never see null.
     */
    public ProgressDialog progressDialog;
    /**
     * Only the most recent request is kept; conexaoRetornouComSucesso reads its result and
     * onDestroy cancels it.
     */
    public ShoppingDataRequest loader;
    public ArrayList<Shopping> shoppings;

    public final void loadShopping() {
        // Shows the content container before loading, so a refresh after a no-internet view
        // returns to the normal layout.
        showContentView(R.id.shopping_principal_frag);

        // shows the progress indeterminate. Will close when there is a response
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new ShoppingCancelListener(this));

        loader = new ShoppingDataRequest(this, AccountStorage.getAccountCookie(this), 2);
        loader.start();
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask requester) {
        // The dialog is closed before either error view is shown.
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // Error codes -1000 and -1002 switch the container to the no-internet view; any other code
        // keeps the content and shows a long snackbar.
        if (requester.error.getCode() == -1000 ||
                requester.error.getCode() == -1002)
            showNoInternetView(R.id.shopping_principal_frag);
        else
            Snackbar.make(findViewById(R.id.shopping_layout), R.string.erro_carregar_shopping, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask requester) {
        // Reads loader.result rather than the requester argument, so the list comes from the most
        // recently started request.
        shoppings = (ArrayList<Shopping>) loader.result;

        if (shoppings == null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            Snackbar.Callback s = new Snackbar.Callback() {
                @Override
                public final void onDismissed(Snackbar sn, int event) {
                    // 1: a barra foi fechada pela ação
                    if (event != DISMISS_EVENT_ACTION) {
                        finish();
                    }
                }
            };

            Snackbar snackbar = Snackbar.make(findViewById(R.id.shopping_layout), R.string.erro_conexao_inesperado, Snackbar.LENGTH_SHORT);
            snackbar.addCallback(s);
            snackbar.show();
        } else {
            //Cria o fragment e passa dados para ele através dos argumentos.
            ShoppingFragment shoppingFragment = (ShoppingFragment) RalratroApp.sdkManager.resolve(ShoppingFragment.class);

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("shopping", shoppings);
            shoppingFragment.setArguments(bundle);

            FragmentManager sfm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = sfm.beginTransaction();
            transaction.replace(R.id.shopping_principal_frag, shoppingFragment);
            transaction.commit();
        }

        // Runs on both paths; the isShowing guard makes a second dismiss after the null branch do
        // nothing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void enviarEmail(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_shopping)));
        bundle.putString("aplicativo", truncate(getString(R.string.ga_email)));
        analytics.logEvent("abrir_aplicativo", bundle);
        // The tag must be non-null; its toString is used as the address.
        String email = v.getTag().toString();
        helper.sendEmail(email, "", "");
    }

    public void irParaDetalheServicos(View v) {
        // As with the fragment, the activity class launched is the runtime class of whatever
        // sdkManager resolves.
        Class<?> listarServicoClass = RalratroApp.sdkManager.resolve(ListarServicosDoShoppingActivity.class).getClass();

        Intent intent = new Intent(this, listarServicoClass);
        startActivity(intent);
    }

    public void irParaMapa(View v) {
        //Vai para mapa
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_shopping)));
        bundle.putString("aplicativo", truncate(getString(R.string.ga_mapa)));
        analytics.logEvent("abrir_aplicativo", bundle);
        // Coordinates come from string resources and must parse as doubles, or parseDouble throws.
        Double latitude = Double.parseDouble(getResources().getString(R.string.latitude_shopping));
        Double longitude = Double.parseDouble(getResources().getString(R.string.longitude_shopping));
        String label = (String) v.getTag();
        helper.openMap(latitude, longitude, label);
    }

    public void irParaSite(View v) {
        // A null or non-String tag does nothing, not even the analytics event.
        if (v.getTag() instanceof String) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncate(getString(R.string.ga_shopping)));
            bundle.putString("mini_browser", truncate(getString(R.string.ga_sucesso_nao)));
            analytics.logEvent("abrir_navegador", bundle);

            String url = (String) v.getTag();
            openLink(url);
        }
    }

    /**
     * Vai para o dialer com o número guardado na tag do botão
     *
     * @param v - Botão que o usuário apertou para enviar ao Dialer
     */
    public void ligar(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_shopping)));
        bundle.putString("aplicativo", truncate(getString(R.string.ga_telefone)));
        analytics.logEvent("abrir_aplicativo", bundle);
        String numero = v.getTag().toString();
        helper.dialPhone(numero);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping);
        loadShopping();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_compartilhar, menu);
        inflater.inflate(R.menu.menu_bt_atualizar, menu);

        return true;
    }

    @Override
    public final void onDestroy() {
        // Cancels the pending request so its callbacks do not run on a destroyed activity.
        if (loader != null) {
            loader.cancelRequest();
            loader = null;
        }

        if (progressDialog.isShowing())
            progressDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_bt_compartilhar) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncate(getString(R.string.ga_shopping)));
            bundle.putString("meio", truncate(getString(R.string.ga_sistema)));
            analytics.logEvent("compartilhar", bundle);

            String msg = getResources().getString(R.string.mensagem_compartilhar_shopping) + "\n";

            // The Play Store URL resource is a format string filled with this app's package name.
            msg += getString(R.string.url_google_play, getPackageName());

            String nomeExtenso = getResources().getString(R.string.nome_extenso_shopping);

            helper.shareText(nomeExtenso, msg);
            return true;
        } else if (item.getItemId() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.menu_bt_atualizar) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncate(getString(R.string.ga_shopping)));
            analytics.logEvent("recarregar_dados", bundle);
            loadShopping();
            return true;
        }
        // Any other item, such as navigation, goes to the NavigationActivity handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_shopping));
    }
}
