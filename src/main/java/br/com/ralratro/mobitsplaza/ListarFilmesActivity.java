/*
 * Loads the list of movies from the server and shows it in a fragment, or an empty or no-internet
 * view. onCreate shows the empty state and calls carregarFilmes, which starts an
 * EventsOrMoviesRequest for list type 1 and opens a cancelable progress dialog. The outcome comes
 * back through the ConnectionListener callbacks. On success, a ListarFilmesFragment gets the list
 * under "filmes", and a selection comes back through onFilmeSelecionado, which logs it and opens
 * the movie screen. The refresh menu item runs the same load again, and onDestroy cancels the
 * pending request.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import analytics.AnalyticsTracker;
import app.model.Filme;
import app.network.ConnectionListener;
import app.network.EventsOrMoviesRequest;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.ui.FilmesCancelListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Activity de listagem de {@link Filme}s.
 *
 */
public class ListarFilmesActivity extends NavigationActivity
        implements ConnectionListener, ListarFilmesFragment.FilmeSelecionadoListener {

    /**
     * Created by each carregarFilmes call; both connection callbacks call isShowing on it without
     * a null check, so a load must have started first.
     */
    public ProgressDialog progressDialog;
    /**
     * Starts empty and is replaced by the server result on success.
     */
    public ArrayList<Filme> filmes;
    /**
     * Replaced on each reload and kept so that onDestroy can cancel the request that is still
     * pending.
     */
    public EventsOrMoviesRequest loader;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_filmes);
        filmes = new ArrayList<Filme>();
        showEmptyState();
        // The empty state is shown first; carregarFilmes then switches the wrapper back to content
        // and hides the empty list.
        carregarFilmes();
    }

    public final void carregarFilmes() {
        showContentView(R.id.filmes_wrapper_layout);
        hideEmptyList();
        // tipo de lista pedido ao servidor: 1 = filmes
        loader = new EventsOrMoviesRequest(this, AccountStorage.getAccountCookie(this), 1);
        loader.start();
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog hands control to FilmesCancelListener, which receives this
        // activity.
        progressDialog.setOnCancelListener(new FilmesCancelListener(this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onBackPressed() {
        // Returns RESULT_OK to the caller before the normal back handling finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncate(getString(R.string.ga_filme)));
            // Logs a reload with the truncated movie category before starting a new load.
            analytics.logEvent("recarregar_lista", params);
            carregarFilmes();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_filmes));
    }

    @Override
    public final void onFilmeSelecionado(Filme filme) {
        // Selection is logged with the truncated film title before FilmeActivity, resolved through
        // RalratroApp.sdkManager, opens.
        Bundle params = new Bundle();
        params.putString("categoria", truncate(getString(R.string.ga_filme)));
        params.putString("item_nome", truncate(filme.nome));
        analytics.logEvent("selecionar_item_na_lista", params);

        // The Intent targets the runtime class of the object sdkManager returns for FilmeActivity,
        // so a substituted subclass opens in its place.
        Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(FilmeActivity.class).getClass());
        i.putExtra("filme", filme);
        startActivity(i);
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask loader) {

        filmes = (ArrayList<Filme>)loader.getResult();

        // For example, 0 movies hide the content view and show the empty list; 3 movies build a
        // new fragment for the list frame.
        if (filmes.size() == 0) {
            showContentView(null);
            showEmptyListView(R.id.filmes_wrapper_layout);
        } else {
            ArrayList<Filme> filmes = this.filmes;

            ListarFilmesFragment fragment = (ListarFilmesFragment)RalratroApp.sdkManager.resolve(ListarFilmesFragment.class);

            Bundle params = new Bundle();
            // The key must be "filmes", since the movies fragment is built from this argument.
            params.putParcelableArrayList("filmes", filmes);
            fragment.setArguments(params);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.filmes_lista_frag, fragment);
            // Does not throw if the activity state was already saved, which can happen when the
            // response arrives while the screen is in the background.
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Here the dialog is closed after the list or the empty view has been set up.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask loader) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Logs a fixed message only; the error detail is used just below.
        Log.e(getClass().getSimpleName(),
                getResources().getString(R.string.erro_conexao_filmes));
        // Codes -1000 and -1002 switch the wrapper to the no-internet view; any other code shows
        // the server message in a long Snackbar.
        if (loader.error.getCode() == -1000
                || loader.error.getCode() == -1002) {
            showNoInternetView(R.id.filmes_wrapper_layout);
        } else {
            Snackbar.make(
                    findViewById(R.id.lista_filmes_layout), loader.error.getMessage(),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onDestroy() {
        if (loader != null) {
            // Cancels any pending request and clears the field before the activity is destroyed.
            loader.cancelRequest();
            loader = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final int getEmptyTextResource() {
        // Override of the base-class hooks that supply the empty-state text and image for the
        // movies screen.
        return R.string.nao_ha_programacao;
    }

    @Override
    public final int getEmptyImageResource() {
        return R.drawable.sem_filmes;
    }
}
