/*
 * Screen for one offer. onCreate reads the offer and the veioDaListaOfertas flag from the intent
 * and, on first creation only, adds the gallery fragment resolved through sdkManager with the
 * offer as its argument. The fragment calls back through GaleriaFotosOfertaListener, whose two
 * methods do nothing here. onClickOfertaSite logs an analytics event and opens the offer URL. The
 * Up button either returns like Back, with RESULT_OK, or opens the offer list for the offer's
 * store, depending on how the screen was reached.
 */
package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.model.Oferta;
import app.ui.NavigationActivity;
import app.ui.RalratroApp;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public class GaleriaFotosOfertaActivity extends NavigationActivity implements GaleriaFotosOfertaFragment.GaleriaFotosOfertaListener {

    public Oferta oferta;
    /**
     * True when the screen was started from the offers list. It decides where Up goes.
     */
    public boolean veioDaListaOfertas;

    @Override
    public final void onBackPressed() {
        // RESULT_OK is set before the parent's back handling finishes the screen, so the caller
        // sees success for Back and also for Up from the list.
        this.setResult(RESULT_OK);
        super.onBackPressed();
    }

    public void onClickOfertaSite(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_oferta)));
        // Reads oferta, which is only set in onCreate from the "oferta" extra.
        bundle.putString("item_id", truncate(String.valueOf(oferta.id)));

        String urlParaAbrir = oferta.url;
        // Offers of type "browser" open the URL through openLink. Every other type opens it in
        // the in-app browser. Both paths log "abrir_navegador".
        if (oferta.tipo.equals("browser")) {
            bundle.putString("mini_browser", truncate(getString(R.string.ga_sucesso_nao)));
            openLink(urlParaAbrir);
        } else {
            bundle.putString("mini_browser", truncate(getString(R.string.ga_sucesso_sim)));
            helper.openSiteInApp(urlParaAbrir);
        }

        analytics.logEvent("abrir_navegador", bundle);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galeria_fotos_oferta);

        Intent intent = getIntent();
        // With no intent the layout shows without a fragment and oferta stays null.
        if (intent == null) {
            return;
        }

        oferta = intent.getParcelableExtra("oferta");
        veioDaListaOfertas = intent.getBooleanExtra("veioDaListaOfertas", false);
        // On recreation the fragment manager restores the fragment added before.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = RalratroApp.sdkManager.resolve(GaleriaFotosOfertaFragment.class);
        Bundle arguments = new Bundle();

        // The fragment reads the offer back in its own onCreate under the same "oferta" key.
        arguments.putParcelable("oferta", oferta);
        fragment.setArguments(arguments);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.ofertas_detalhes_frag, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Nothing is done when the gallery fragment reports being destroyed or restarted.
     */
    @Override
    public final void onFragmentDestroyed() {
    }

    @Override
    public final void onFragmentRestarted() {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When opened from the list, Up behaves like Back, so the list underneath shows again.
            if (veioDaListaOfertas) {
                onBackPressed();
            } else {
                // Otherwise a fresh list for the offer's store is started and this screen
                // finishes. The class to start is taken from an instance resolved through
                // sdkManager.
                Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarOfertasActivity.class).getClass());
                intent.putExtra("loja", oferta.loja);
                startActivity(intent);
                finish();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
