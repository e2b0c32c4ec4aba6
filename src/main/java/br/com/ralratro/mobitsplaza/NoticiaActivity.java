/*
 * Screen that hosts a NoticiaFragment for the news item passed in the Intent extra "noticia". On
 * first creation it gets the fragment from the app's sdkManager, passes the item through the
 * arguments and adds it to the container. After a recreation the fragment manager restores the
 * fragment instead. The share menu item logs an analytics event and asks the fragment to share.
 * The listener callbacks the fragment calls on its host do nothing here.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import app.model.NewsItem;

/**
 * The fragment casts its host to NoticiaListener in onAttach and throws if that fails, so this
 * interface is required.
 */
public class NoticiaActivity extends NavigationActivity implements NoticiaFragment.NoticiaListener {

    public NewsItem noticia;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.noticia);
        Intent dadosDaTelaIntent = getIntent();
        if (dadosDaTelaIntent != null) {
            // Read before the recreation check so the share action has the item in both cases.
            noticia = dadosDaTelaIntent.getParcelableExtra("noticia");
            // On recreation the fragment manager has already restored the fragment. Adding it
            // again would stack a second copy in the container.
            if (savedInstanceState != null) {
                return;
            }

            NoticiaFragment fragment = (NoticiaFragment) RalratroApp.sdkManager.resolve(NoticiaFragment.class);
            final Bundle bundle = new Bundle();
            // The "noticia" key matches the one NoticiaFragment.onCreate reads.
            bundle.putParcelable("noticia", noticia);
            fragment.setArguments(bundle);
            final FragmentManager fm = getSupportFragmentManager();
            final androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            // Adiciona o fragmento ao container
            transaction.add(R.id.noticias_detalhes_frag, fragment, null);
            transaction.commit();
        }
    }

    @Override
    public final void onFragmentStarted() {

    }

    @Override
    public final void onFragmentStopped() {

    }

    @Override
    public final void onFragmentDestroyed() {

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_compartilhar) {

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncate(getString(R.string.ga_noticia)));
            bundle.putString("item_nome", truncate(noticia.titulo));
            bundle.putString("meio", truncate(getString(R.string.ga_sistema)));
            analytics.logEvent("compartilhar", bundle);
            // The fragment is found by its container id. If it is not there, nothing is shared,
            // but the tap still counts as handled.
            final NoticiaFragment fragment = (NoticiaFragment) getSupportFragmentManager().findFragmentById(R.id.noticias_detalhes_frag);

            if (fragment != null) {
                fragment.compartilharNoticia();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onConteudoPronto() {

    }
}
