/*
 * Screen that lists the signed-in client's parking receipts. carregarExtrato starts a profile
 * request and a transactions request together and shows a cancelable progress dialog. Both
 * requests report back through the ConnectionListener callbacks. A profile response is saved and,
 * if sharing is inactive, ends the load with an alert. The transaction list either fills a
 * fragment or leaves the empty view. Picking a receipt opens the receipt screen, and the refresh
 * menu item reloads.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import com.google.android.material.snackbar.Snackbar;

import app.model.Cliente;
import app.model.ComprovanteEstacionamento;

import java.util.ArrayList;

import analytics.AnalyticsTracker;
import app.network.HttpTask;
import app.network.ProfileRequest;
import app.network.ConnectionListener;
import app.network.TransactionsRequest;
import app.session.AccountStorage;
import app.ui.DialogCancelListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.ReceiptActivity2;
import app.ui.listeners.ActivityDialogClickListener;

public final class ExtratoEstacionamentoActivity extends NavigationActivity implements ConnectionListener, ExtratoNEPOSFragment.ExtratoItemListener {
	public static final int requestCode = 0;

	/**
	 * Created only when a load starts, yet the callbacks call isShowing on it directly, so they
	 * assume carregarExtrato ran with a nonzero client id.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Kept so the callbacks and onDestroy can cancel the profile request of the current load.
	 */
	public ProfileRequest compartilhamentoTask;
	public TransactionsRequest listaTask;
	/**
	 * Receipts from the latest transactions response; onCreate sets it to an empty list.
	 */
	public ArrayList<ComprovanteEstacionamento> extratos;
	/**
	 * Client built from stored data in onCreate; an id of 0 means no load is started.
	 */
	public Cliente session;

	/**
	 * Shows the receipt container and hides the empty list, then starts both requests only when
	 * the client id is nonzero; with id 0 nothing is requested and no dialog appears.
	 */
	public void carregarExtrato() {
		showContentView(R.id.extrato_wrapper_layout);
		hideEmptyList();

		if (session.getId() != 0) {
			compartilhamentoTask = new ProfileRequest(this, AccountStorage.getAccountCookie(this));
			compartilhamentoTask.start();
			listaTask = new TransactionsRequest(this, session);
			listaTask.start();
			// The progress dialog is dismissed in the error callback, when a non-profile
			// response arrives, or when the profile shows sharing is inactive.
			progressDialog = ProgressDialog.show(this, null, getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.carregando), true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogCancelListener(this));
		}
	}

    @Override
    public int getEmptyTextResource() {
        return br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.nao_ha_pagamento_extrato;
    }

    @Override
    public int getEmptyImageResource() {
        return br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.drawable.sem_notas;
    }

    @Override
	public void onExtratoItemSelected(ComprovanteEstacionamento info) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncate(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento)));
		analytics.logEvent("selecionar_item_na_lista", bundle);
		Intent extrato = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ReceiptActivity2.class).getClass());
		extrato.putExtra("recibo", info);
		startActivity(extrato);
	}

	@Override
	public void conexaoRetornouComErro(HttpTask httpTask) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		showEmptyListView(R.id.extrato_wrapper_layout);
		// Code -422 shows a short snackbar (-1 is Snackbar.LENGTH_SHORT) with the server message,
		// or a generic connection error when that message is empty.
		if (httpTask.error.getCode() == -422) {
			if (httpTask.error.getMessage().equalsIgnoreCase("")) {
				Snackbar.make(findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.extrato_estacionamento_layout), br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_conexao_generico, -1).show();
			} else {
				Snackbar.make(findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.extrato_estacionamento_layout), httpTask.error.getMessage(), -1).show();
			}
		}
		// Code -401 cancels both requests and shows the expired-session alert. The stored
		// account is cleared and the caller gets the result with "sessaoExpirada" set to true.
		if (httpTask.error.getCode() == -401) {
			listaTask.cancelRequest();
			compartilhamentoTask.cancelRequest();
			AlertDialog.Builder alerta = new AlertDialog.Builder(this);
			alerta.setTitle(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.aviso);
			alerta.setMessage(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_sessao_expirada);
			alerta.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ExtratoEstacionamentoActivity.this.setupHelper(ExtratoEstacionamentoActivity.this);
				}
			});
			alerta.show();
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncate(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_recibos_estacionamento)));
			bundle.putString("sucesso", truncate(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_nao)));
			bundle.putString("mensagem", truncate(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sessao_expirada)));
			analytics.logEvent("recarregar_lista", bundle);
			AccountStorage.logout(this);
			Intent resultData = new Intent();
			resultData.putExtra("sessaoExpirada", true);
			setResult(Activity.RESULT_CANCELED, resultData);
		}
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask httpTask) {
		if (httpTask instanceof ProfileRequest) {
			Cliente novaSessao = (Cliente) httpTask.getResult();
			// The fresh profile is saved before the sharing check, so it is stored even when
			// sharing has been revoked.
			novaSessao.save(this);
			if (!novaSessao.isCompartilhamentoAtivo()) {
				AlertDialog.Builder alerta = new AlertDialog.Builder(this);
				alerta.setTitle(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro);
				alerta.setMessage(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_compartilhamento_revogado);
				alerta.setPositiveButton(android.R.string.ok, new ActivityDialogClickListener(3, this));
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				alerta.show();
				compartilhamentoTask.cancelRequest();
				listaTask.cancelRequest();
			}
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}


			// Unchecked cast: the transactions request is expected to return an ArrayList of
			// receipts.
			extratos = (ArrayList<ComprovanteEstacionamento>) httpTask.getResult();

			// An empty list clears the content and shows the empty view with this screen's text
			// and image; otherwise the receipts go to a new fragment under the "extrato" key.
			if (extratos.size() == 0) {
				showContentView(null);
				showEmptyListView(R.id.extrato_wrapper_layout);
			} else {
				ExtratoNEPOSFragment mainFragment = (ExtratoNEPOSFragment) RalratroApp.sdkManager.resolve(ExtratoNEPOSFragment.class);
				Bundle extras = new Bundle();
				extras.putParcelableArrayList("extrato", extratos);
				mainFragment.setArguments(extras);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.extrato_lista_frag, mainFragment);
				// commitAllowingStateLoss lets the replace run even when the response arrives
				// after the activity state was saved.
				transaction.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.layout.extrato_estacionamento);
		session = new Cliente(this);
		extratos = new ArrayList<>();
		showEmptyState();
		carregarExtrato();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		if (listaTask != null) {
			listaTask.cancelRequest();
			listaTask = null;
		}

		if (compartilhamentoTask != null) {
			compartilhamentoTask.cancelRequest();
			compartilhamentoTask = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.menu_bt_atualizar) {
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncate(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_recibos_estacionamento)));
			analytics.logEvent("recarregar_lista", bundle);
			carregarExtrato();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen view is reported on every resume, not only on creation.
		AnalyticsTracker.trackScreen(this, getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_lista_extrato));
	}
}
