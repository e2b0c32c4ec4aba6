/*
 * Loads news items on a background NewsThread and shows them in a ListarNoticiasFragment.
 * carregarNoticias starts the thread with resultHandler and shows a cancellable progress dialog;
 * the thread posts its list to the handler, which chooses between the fragment, an empty-state
 * view, a no-internet view or a snackbar. loaderThread is shared state: the handler ignores
 * messages when it is null or its loaded flag is set, and onDestroy sets loaded and clears it so
 * late results are dropped. The refresh item reloads with an analytics event, and selecting an
 * item opens NoticiaActivity.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import com.google.android.material.snackbar.Snackbar;

import app.model.NewsItem;

import java.util.ArrayList;

import app.network.NewsThread;
import app.ui.ListarNoticiasCancelListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import analytics.AnalyticsTracker;

public class ListarNoticiasActivity extends NavigationActivity implements ListarNoticiasFragment.OnNoticiaSelecionadaListener {

    public ArrayList<NewsItem> noticias;
    public NewsThread loaderThread;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread
     * creating the activity and handleMessage runs on that thread.
     */
    public Handler resultHandler = new Handler() {
        public void handleMessage(Message message) {
            // A result that arrives while the activity is paused is dropped, not kept for later.
            if (loaderThread == null || loaderThread.loaded || paused) {
                return;
            }
            // message.obj is expected to be an ArrayList of NewsItem or null.
            noticias = (ArrayList<NewsItem>) message.obj;
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // A non-null list together with resultCode equal to Activity.RESULT_CANCELED (0)
            // counts as a successful load here; every other combination goes to the error branch.
            if (noticias != null && loaderThread.resultCode == Activity.RESULT_CANCELED) {
                if (noticias.size() == 0){
                    // With zero items the content view is cleared and the empty state is shown
                    // inside the wrapper layout.
                    showContentView(null);
                    showEmptyListView(R.id.noticias_wrapper_layout);
                } else {
                    final ListarNoticiasFragment frag = (ListarNoticiasFragment) RalratroApp.sdkManager.resolve(ListarNoticiasFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("noticias", noticias);
                    frag.setArguments(bundle);

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.noticias_lista_frag, frag);
                    transaction.commitAllowingStateLoss();
                }
            } else {
                // -1002 selects the no-internet view; any other code is wrapped in
                // ErroConexaoException for its message, logged with the code appended, and shown
                // in a long snackbar.
                if (loaderThread.resultCode==-1002) {
                    showNoInternetView(R.id.noticias_wrapper_layout);
                }else{
                    ErroConexaoException exception = new ErroConexaoException(loaderThread.resultCode);
                    Log.e("ListarNoticiasActivity", getResources().getString(R.string.erro_conexao_noticias) + loaderThread.resultCode);
                    Snackbar.make(findViewById(R.id.lista_noticias_layout), exception.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    };

    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lista_noticias);

        // Starts with an empty list and the empty state until the first load result arrives.
        noticias = new ArrayList<>();
        showEmptyState();
        carregarNoticias();
    }


    @Override
    public int getEmptyImageResource() {
        return R.drawable.sem_noticias;
    }

    @Override
    public int getEmptyTextResource() {
        return R.string.nao_ha_noticias;
    }

    public void carregarNoticias() {

        // Resets the wrapper to content and hides any empty view so a reload starts from the list
        // layout.
        showContentView(R.id.noticias_wrapper_layout);
        hideEmptyList();

        // Inicia a thread responsável pela recuperação das notícias
        loaderThread = new NewsThread(resultHandler);
        // Starting the thread before creating the dialog still works because the handler runs on
        // this same thread and cannot process the message until this method returns, by which time
        // progressDialog is set.
        loaderThread.start();

        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog is handled by ListarNoticiasCancelListener, which is given this
        // activity.
        progressDialog.setOnCancelListener(new ListarNoticiasCancelListener(this));
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK to the caller.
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
            // Setting loaded makes any pending handler message return early; the thread itself is
            // not interrupted here.
            loaderThread.loaded = true;
            loaderThread = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.menu_bt_atualizar) {
            final Bundle bundle = new Bundle();
            // Category and item names pass through truncate before being logged.
            bundle.putString("categoria", truncate(getString(R.string.ga_noticia)));
            analytics.logEvent("recarregar_lista", bundle);

            carregarNoticias();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNoticiaSelected(NewsItem noticia) {

        final Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_noticia)));
        bundle.putString("item_nome", truncate(noticia.titulo));
        analytics.logEvent("selecionar_item_na_lista", bundle);

        // The activity class is resolved through sdkManager, and the selected item travels as the
        // "noticia" extra.
        final Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(NoticiaActivity.class).getClass());
        intent.putExtra("noticia", noticia);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_noticias));
    }

}
