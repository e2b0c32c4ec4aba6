/*
 * Loads the client's payments for one partner and shows them through a fragment that the subclass
 * supplies. carregarExtrato starts an ExtratoRequest and a cancelable loading dialog, and
 * onSucesso or onErro closes the dialog. On success, a non-empty list goes into a fresh fragment's
 * arguments under chave, and an empty list shows the empty-list layout. The refresh menu and
 * onCreate both go through carregarExtrato, and onDestroy cancels a request still running.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.parking.ui.BaseActivity;
import app.requests.ConexaoListener;
import app.requests.ExtratoRequest;
import app.requests.TaskResult;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * The client's payments on a partner's parking (Linkc, Nepos): loads them with ExtratoRequest and
 * lists them in the partner's fragment, which reads them from its arguments under chave; the
 * refresh menu loads them again.
 */
public abstract class ExtratoParceiroActivity<T extends Parcelable> extends BaseActivity implements ConexaoListener {
    /**
     * Last list received; it starts empty in onCreate and is replaced on each successful load.
     */
    public ArrayList<T> extratos;
    /**
     * Request in flight, or null once it has been cancelled.
     */
    public ExtratoRequest presenter;
    public ProgressDialog progressDialog;
    /**
     * Argument key under which the subclass's fragment finds the list.
     */
    private final String chave;
    /**
     * Called once per non-empty load, so each refresh shows a new fragment instance.
     */
    private final Supplier<Fragment> fragmento;

    protected ExtratoParceiroActivity(String chave, Supplier<Fragment> fragmento) {
        this.chave = chave;
        this.fragmento = fragmento;
    }

    public final void carregarExtrato() {
        // Resets the error and empty-list states from an earlier load before loading again.
        showErrorLayout(R.id.extrato_wrapper_layout);
        hideEmptyListLayout();

        // The client code comes from the framework singleton, so payments are listed for whichever
        // client it holds.
        presenter = new ExtratoRequest(this, this, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        presenter.execute();

        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_carregando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog cancels the request and clears presenter, so onDestroy does not
        // cancel it a second time.
        progressDialog.setOnCancelListener(dialog -> {
            if (presenter != null) {
                presenter.cancel(true);
                presenter = null;
            }
        });
        progressDialog.show();
    }

    @Override
    public final void onErro(TaskResult taskResult) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showEmptyListLayout(R.id.extrato_wrapper_layout);
    }

    @Override
    public final void onSucesso(TaskResult taskResult) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Unchecked cast: the request's data must be an ArrayList of the subclass's item type.
        extratos = (ArrayList<T>) taskResult.data;
        // With an empty list no fragment is created; only the empty-list layout is shown.
        if (extratos.isEmpty()) {
            showErrorLayout(null);
            showEmptyListLayout(R.id.extrato_wrapper_layout);
        } else {
            Fragment fragment = fragmento.get();
            Bundle args = new Bundle();
            args.putParcelableArrayList(chave, extratos);
            fragment.setArguments(args);
            // replace rather than add, so a refresh swaps out the previous list instead of
            // stacking a new one on top.
            getSupportFragmentManager().beginTransaction().replace(R.id.extrato_lista_frag, fragment).commit();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_extrato_estacionamento);
        showToolbarTitle(R.string.mb_actionbar_comprovantes);
        // Starts empty so the field is never null before the first load finishes.
        extratos = new ArrayList<>();
        setEmptyListText(R.string.mb_nao_ha_pagamento_extrato);
        carregarExtrato();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mb_menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each refresh starts a new request and a new dialog.
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            carregarExtrato();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // Cancels an unfinished load before the screen goes away.
        if (presenter != null) {
            presenter.cancel(true);
            presenter = null;
        }
        super.onDestroy();
    }
}
