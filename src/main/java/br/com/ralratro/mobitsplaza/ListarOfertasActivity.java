/*
 * Lists the offers of one store ("loja") and opens a photo gallery for a selected offer. onCreate
 * takes the store from the "loja" extra or, failing that, from the store of an "oferta" extra,
 * titles the screen by whether the store has a menu, and calls carregarOfertas. That method starts
 * a StoreOffersRequest with the account cookie and shows a cancellable progress dialog. The
 * request answers through ConnectionListener: results go to a ListarOfertasFragment or an
 * empty-state view, errors to a no-internet view or a snackbar. veioDaLoja decides whether Up just
 * finishes or relaunches LojaActivity.
 */
package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.model.Loja;
import app.model.Oferta;

import java.util.ArrayList;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.StoreOffersRequest;
import app.session.AccountStorage;
import app.ui.ListarOfertasCancelListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import analytics.AnalyticsTracker;

public class ListarOfertasActivity extends NavigationActivity implements ConnectionListener, ListarOfertasFragment.OnOfertaSelecionadaListener {

    public ArrayList<Oferta> ofertas;
    /**
     * Read from the veioDaLoja extra, default false; it drives the Up behaviour in
     * onOptionsItemSelected.
     */
    public boolean veioDaLoja;
    public ProgressDialog progressDialog;
    /**
     * Holds the current request so onDestroy can cancel it; each reload replaces it.
     */
    public StoreOffersRequest loaderThread;
    public Loja loja;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lista_ofertas);

		final Intent intent = getIntent();
		if (intent != null) {

            // The store can come directly or through an offer, so callers may pass either extra.
            loja = intent.getParcelableExtra("loja");

			if (loja == null) {
				final Oferta oferta = intent.getParcelableExtra("oferta");
				if (oferta != null) {
					loja = oferta.loja;
				}
			}

			veioDaLoja = intent.getBooleanExtra("veioDaLoja", false);
			// temCardapio picks the action-bar title: the cardapio string when true, the vitrine
			// string otherwise.
			if (loja.temCardapio){
				updateMenuTitle(getString(R.string.actionbar_cardapio));
			}else{
				updateMenuTitle(getString(R.string.actionbar_vitrine));
			}
            // Starts empty and is replaced by the request result in conexaoRetornouComSucesso.
            ofertas = new ArrayList<>();
			carregarOfertas();
		}
    }

	public void carregarOfertas() {

        // Shows content and hides the empty view first, so a refresh after an empty or failed load
        // starts from the list layout.
        showContentView(R.id.ofertas_wrapper_layout);
        hideEmptyList();

        // Inicia a thread responsável pela recuperação das ofertas
        loaderThread = new StoreOffersRequest(this, loja, AccountStorage.getAccountCookie(this));
        loaderThread.start();

		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new ListarOfertasCancelListener(this));
	}

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (loaderThread != null) {
            // Cancels an in-flight request so no callback reaches the destroyed activity; the
            // dialog is not dismissed here.
            loaderThread.cancelRequest();
            loaderThread = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up from a store-launched screen only finishes; otherwise LojaActivity is started
            // with CLEAR_TOP and SINGLE_TOP so an existing instance is reused with the activities
            // above it cleared, and this one finishes.
            if (veioDaLoja) {
                finish();
            } else {
                final Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(LojaActivity.class).getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("loja", loja);
                startActivity(intent);
                finish();
            }

            return true;
        } else if (itemId == R.id.menu_bt_atualizar) {

            final Bundle bundle = new Bundle();
            bundle.putString("categoria", truncate(getString(R.string.ga_oferta)));
            analytics.logEvent("recarregar_lista", bundle);

            carregarOfertas();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onOfertaSelected(Oferta oferta) {

        final Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_oferta)));
        bundle.putString("item_nome", truncate(oferta.nome));
        analytics.logEvent("selecionar_item_na_lista", bundle);

        // The gallery receives the offer plus a veioDaListaOfertas flag set to true.
        final Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(GaleriaFotosOfertaActivity.class).getClass());
        intent.putExtra("oferta", oferta);
        intent.putExtra("veioDaListaOfertas", true);
        startActivity(intent);
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask clazz) {

        // The unchecked cast relies on the request producing an ArrayList of Oferta; there is no
        // type check because this activity starts only StoreOffersRequest.
        ofertas = (ArrayList<Oferta>) clazz.getResult();

        // Zero offers clear the content and show the empty state; 5 offers replace the fragment
        // container with a new fragment holding them, committed allowing state loss so a late
        // callback still applies.
        if (ofertas.size() == 0){
            showContentView(null);
            showEmptyListView(R.id.ofertas_wrapper_layout);
        } else {
            final ListarOfertasFragment frag = (ListarOfertasFragment) RalratroApp.sdkManager.resolve(ListarOfertasFragment.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("ofertas", ofertas);
            frag.setArguments(bundle);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.ofertas_lista_frag, frag);
            transaction.commitAllowingStateLoss();
        }

        // Here the dialog is dismissed after the UI is updated, while the error path dismisses it
        // first.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void conexaoRetornouComErro(HttpTask clazz) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // Only StoreOffersRequest failures are logged, with the error appended to the message.
        if (clazz instanceof StoreOffersRequest)
            Log.e(getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_ofertas)+clazz.error);
        // Codes -1000 and -1002 both show the no-internet view in the wrapper; any other error
        // shows its own message in a long snackbar.
        if (clazz.error.getCode() == -1000 || clazz.error.getCode() == -1002 ){
            showNoInternetView(R.id.ofertas_wrapper_layout);
        } else {
            Snackbar.make(findViewById(R.id.lista_ofertas_layout), clazz.error.getMessage(), Snackbar.LENGTH_LONG).show();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_ofertas));
    }
}
