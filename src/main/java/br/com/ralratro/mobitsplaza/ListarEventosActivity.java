/*
 * Loads the list of events from the server and shows it in a fragment, or an empty or no-internet
 * view when there is nothing to show. onCreate shows the empty state and calls carregarEventos,
 * which starts an EventsOrMoviesRequest with the account cookie and tipoLista and opens a
 * cancelable progress dialog. The outcome comes back through the ConnectionListener callbacks. On
 * success, a ListarEventosFragment gets the list under "eventos", and a tap in that list comes
 * back through onEventoSelecionado. The refresh menu item runs the same load again, and onDestroy
 * cancels the pending request.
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
import app.model.Evento;
import app.network.ConnectionListener;
import app.network.EventsOrMoviesRequest;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.ui.EventosCancelListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Implements both listeners: the request reports its outcome through ConnectionListener, and the
 * fragment's onAttach casts its host to OnEventoSelecionadoListener, throwing ClassCastException
 * if that interface is missing.
 */
public class ListarEventosActivity extends NavigationActivity
        implements ConnectionListener, ListarEventosFragment.OnEventoSelecionadoListener {
	// tipo de lista pedido ao servidor (eventos)
	public static final int tipoLista = 0;

    /**
     * Created by each carregarEventos call; both connection callbacks call isShowing on it without
     * a null check, so a load must have started before they run.
     */
    public ProgressDialog progressDialog;
    /**
     * Replaced on every reload and kept so that onDestroy can cancel whichever request is still
     * pending.
     */
    public EventsOrMoviesRequest loader;
    public ArrayList<Evento> eventos;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_eventos);
        eventos = new ArrayList<Evento>();
        // The empty state is set before the first load; carregarEventos then switches the wrapper
        // back to the content view and hides the empty list.
        showEmptyState();
        carregarEventos();
	}

    public final void carregarEventos() {
        showContentView(R.id.eventos_wrapper_layout);
        hideEmptyList();
        // tipoLista (0) asks the shared events-or-movies request for events; the movies screen
        // passes 1 to the same request class.
        loader = new EventsOrMoviesRequest(this, AccountStorage.getAccountCookie(this), tipoLista);
        loader.start();
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        // Cancelling the dialog with back or an outside touch hands control to
        // EventosCancelListener, which receives this activity.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new EventosCancelListener(this));
    }

    @Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public final void onBackPressed() {
        // Marks the result as OK before the normal back handling finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncate(getString(R.string.ga_evento)));
            // Logs a reload with the truncated event category before starting a new load.
            analytics.logEvent("recarregar_lista", params);
			carregarEventos();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onResume() {
		super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_eventos));
	}

	@Override
	public final void onEventoSelecionado(Evento evento) {
        Bundle params = new Bundle();
        params.putString("categoria", truncate(getString(R.string.ga_evento)));
        params.putString("item_nome", truncate(evento.titulo));
        analytics.logEvent("selecionar_item_na_lista", params);

		// The Intent targets the runtime class of the object sdkManager returns for
		// EventoActivity, so a substituted subclass opens in its place.
		Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(EventoActivity.class).getClass());
		i.putExtra("evento", evento);
		startActivity(i);
	}

    @Override
    public final void conexaoRetornouComSucesso(HttpTask loader) {
        // The dialog is closed first, so it does not stay on top of the list or the empty view
        // built below.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        eventos = (ArrayList<Evento>)loader.getResult();

        // For example, a result of 0 events hides the content view and shows the empty list in the
        // wrapper; 1 or more events build a new fragment.
        if (eventos.size() == 0) {
            showContentView(null);
            showEmptyListView(R.id.eventos_wrapper_layout);
        } else {
            ArrayList<Evento> eventos = this.eventos;

            ListarEventosFragment fragment = (ListarEventosFragment)RalratroApp.sdkManager.resolve(ListarEventosFragment.class);
            Bundle params = new Bundle();
            // The fragment reads this list back from the "eventos" argument in its onCreate.
            params.putParcelableArrayList("eventos", eventos);
            fragment.setArguments(params);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.eventos_lista_frag, fragment);

            // Unlike commit, this does not throw if the activity state was already saved, which
            // can happen when the response arrives while the screen is in the background.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask loader) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Log.e(getClass().getSimpleName(),
                getResources().getString(R.string.erro_conexao_eventos)
                        + loader.error);
        // Error codes -1000 and -1002 replace the wrapper with the no-internet view; any other
        // code shows the server's message in a long Snackbar.
        if (loader.error.getCode() == -1000
                || loader.error.getCode() == -1002) {
            showNoInternetView(R.id.eventos_wrapper_layout);
        } else {
            Snackbar.make(
                    findViewById(R.id.lista_eventos_layout), loader.error.getMessage(),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onDestroy() {
        if (loader != null) {
            // Cancels the request that is still running before the activity is destroyed, and
            // clears the reference.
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
        // Override of the base-class hooks that supply the text and image for the empty state of
        // this screen.
        return R.string.nao_ha_eventos;
    }

    @Override
    public final int getEmptyImageResource() {
        return R.drawable.sem_eventos;
    }
}
