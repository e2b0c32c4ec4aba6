/*
 * Loads the customer's parking receipts through an asynchronous request and shows them as a list.
 * carregarExtrato starts an ExtratoRequest keyed by the client code from MBFrameworkEstacionamento
 * and shows a cancelable progress dialog. The request reports back through onSucesso or onErro;
 * both close the dialog, and success shows either the empty-list layout or an ExtratoFragment
 * built from the returned list. Tapping an item opens ReciboWPSActivity for that receipt, the
 * refresh menu item runs the load again, and onDestroy cancels any pending request.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import analytics.Analytics;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import br.com.ralratro.frameworkestacionamento.modelo.TicketItem;

import app.requests.ConexaoListener;
import app.requests.ExtratoRequest;
import app.requests.TaskResult;

import analytics.AnalyticsEvent;

import app.parking.ui.BaseActivity;
import app.parking.ui.ExtratoWpsCancelListener;

import java.util.ArrayList;

public class ExtratoWPSActivity extends BaseActivity implements ConexaoListener, ExtratoFragment.OnExtratoSelecionadoListener
{
	/**
	 * Starts as an empty list in onCreate and is replaced by the request's data on each successful
	 * load.
	 */
	public ArrayList<TicketItem> extratos;
	public ExtratoRequest presenter;
	public ProgressDialog progressDialog;

	/**
	 * Runs from onCreate and from the refresh menu item; each call builds a new request and a new
	 * dialog, overwriting the earlier references.
	 */
	public final void carregarExtrato()
	{
		showErrorLayout(R.id.extrato_wrapper_layout);
		hideEmptyListLayout();

		presenter = new ExtratoRequest(this, this, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
		presenter.execute();

		this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
		this.progressDialog.setMessage(getString(R.string.mb_carregando));
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setCancelable(true);
		// When the user cancels the dialog, by back press or a tap outside, control passes to
		// ExtratoWpsCancelListener, which receives this activity.
		this.progressDialog.setOnCancelListener(new ExtratoWpsCancelListener(this));
		this.progressDialog.show();
	}

	@Override
	public final void onErro(TaskResult taskResult)
	{
		if (this.progressDialog.isShowing())
		{
			this.progressDialog.dismiss();
		}
		showEmptyListLayout(R.id.extrato_wrapper_layout);

	}

	@Override
	public final void onSucesso(TaskResult taskResult)
	{
		if (this.progressDialog.isShowing())
		{
			this.progressDialog.dismiss();
		}

		// The result data is cast without a check. An empty list leads to the empty-list layout
		// instead of a fragment.
		extratos = (ArrayList<TicketItem>) taskResult.data;

		if (extratos.size() == 0)
		{
			showErrorLayout(null);
			showEmptyListLayout(R.id.extrato_wrapper_layout);
		}
		else
		{
			final Fragment fragment = new ExtratoFragment();

			final Bundle args = new Bundle();
			// The list reaches the fragment through its arguments under the key "extrato".
			args.putParcelableArrayList("extrato", extratos);
			fragment.setArguments(args);

			final FragmentManager fragmentManager = getSupportFragmentManager();
			// replace swaps out any fragment that an earlier load put in the container, so
			// reloading does not stack lists.
			fragmentManager.beginTransaction().replace(R.id.extrato_lista_frag, fragment).commit();
		}
	}

	@Override
	public final void onExtratoSelecionado(final TicketItem itemExtrato)
	{
		final AnalyticsEvent analytics = new AnalyticsEvent(this, "selecionar_item_na_lista",
				R.string.mb_fb_cat_recibos_estacionamento);
		analytics.setSuccess(true);
		final String googleAnalyticsCategory = getString(R.string.mb_ga_lista_extrato);
		final String googleAnalyticsAction = getString(R.string.mb_ga_selecionar_recibo);
		Analytics.trackEvent(this, googleAnalyticsCategory, googleAnalyticsAction, analytics);
		// The chosen receipt is passed to the next screen under the key "recibo".
		final Intent intent = new Intent(this, ReciboWPSActivity.class);
		intent.putExtra("recibo", itemExtrato);
		startActivity(intent);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mb_extrato_estacionamento);

		showToolbarTitle(R.string.mb_actionbar_comprovantes);

		this.extratos = new ArrayList<TicketItem>();

		setEmptyListText(R.string.mb_nao_ha_pagamento_extrato);

		carregarExtrato();
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.mb_menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy()
	{
		// Asks a pending request to stop, allowing interruption, before the activity is torn down;
		// the field is then cleared.
		if (presenter != null)
		{
			presenter.cancel(true);
			presenter = null;
		}

		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		// The refresh item logs an analytics event and then reloads. Any other item goes to the
		// base class.
		if (item.getItemId() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.menu_bt_atualizar)
		{
			final AnalyticsEvent analytics = new AnalyticsEvent(this, "recarregar_lista",
					R.string.mb_fb_cat_recibos_estacionamento);
			final String googleAnalyticsCategory = getString(R.string.mb_ga_lista_extrato);
			final String googleAnalyticsAction = getString(R.string.mb_ga_recarregar);
			Analytics.trackEvent(this, googleAnalyticsCategory, googleAnalyticsAction, analytics);
			carregarExtrato();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// The screen is tracked on every return to the foreground, not only at creation.
		Analytics.trackScreen(this, R.string.mb_ga_lista_extrato,
				R.string.mb_fb_sw_recibos_pagamentos_estacionamento);
	}
}
