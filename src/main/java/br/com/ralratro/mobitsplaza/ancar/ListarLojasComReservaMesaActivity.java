/*
 * Lists stores that take table reservations. startLoading starts a LojasLoader with a cancellable
 * progress dialog, the results arrive through cacheLojas, and cacheLojas either orders and shows
 * them or shows the empty state. showCachedLojas replays the stored list. Selecting a store logs
 * an analytics event and opens the store screen with the "veio_de_reserva" flag, which
 * LojaActivity and LojaFragment read.
 */
package br.com.ralratro.mobitsplaza.ancar;

import android.os.Parcelable;

import app.ui.RalratroApp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.network.HttpTask;
import app.session.AccountStorage;

import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Loja;

import fragment.LojasListaFragment;

import loader.LojasLoader;


import java.util.ArrayList;

public class ListarLojasComReservaMesaActivity extends ListarLojasAlimentacaoActivity
{
	/**
	 * Default ordering value; LojaFragment reads it.
	 */
	public static final int ORDENACAO_PADRAO = 0;

	/**
	 * Stays null until a non-empty result arrives; an empty result does not overwrite it.
	 */
	public ArrayList<Loja> lojas;
	public LojasLoader lojasTask;

	@Override
	public final String getAreaName()
	{
		return getString(R.string.ga_lojas_com_reserva_de_mesa);
	}

	@Override
	public final void startLoading()
	{
		lojasTask = new LojasLoader(this, getArea(), AccountStorage.getAccountCookie(this));
		lojasTask.start();
		// The dialog is shown after the loader starts and can be dismissed, which cancels the
		// request.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				// Reads the field into a local first; after cancelling it is set to null, so a
				// second cancel finds null and does nothing.
				HttpTask task = lojasTask;
				if (task != null)
				{
					task.cancelRequest();
					lojasTask = null;
				}
			}
		});
	}

	@Override
	public final void showListFragment(int ordenacao, String busca)
	{
		// The fragment instance comes from the SDK resolver, and everything it needs travels in
		// the arguments bundle under these keys. The replace swaps out whatever list is already in
		// the container.
		LojasListaFragment lojasFragment = (LojasListaFragment) RalratroApp.sdkManager.resolve(LojasListaFragment.class);
		Bundle bundle = new Bundle();
		bundle.putString("area", getArea());
		bundle.putBoolean("alimentacao", true);
		bundle.putInt("ordenacao", ordenacao);
		bundle.putString("busca", busca);
		bundle.putParcelableArrayList("lojas", lojas);
		lojasFragment.setArguments(bundle);

		FragmentManager fm = getSupportFragmentManager();
		androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.lojas_lista_frag, lojasFragment);
		ft.commit();
	}

	@Override
	public final void showCachedLojas(boolean isFiltradoPorArea)
	{
		// A null list means nothing was ever loaded, so the no-connection view is shown. An empty
		// list does nothing here. Otherwise the list is shown again with the current ordering and
		// no search text.
		if (lojas != null)
		{
			if (lojas.size() > 0)
				applyOrdenacao(ordenacao, null);
		}
		else
			showNoInternetView(R.id.lojas_wrapper_layout);
	}

	@Override
	public final void onLojaSelecionada(Loja loja)
	{
		Bundle params = new Bundle();
		params.putString("categoria", getString(R.string.ga_loja));
		params.putString("item_id", String.valueOf(loja.id));
		params.putString("item_nome", loja.nome);
		params.putString("area", loja.area);
		analytics.logEvent("selecionar_item_na_lista", params);

		// The resolver returns an instance, and its runtime class becomes the Intent target. This
		// lets a subclass such as this package's LojaActivity be started in place of the base one.
		Class<?> lojaClass = RalratroApp.sdkManager.resolve(br.com.ralratro.mobitsplaza.LojaActivity.class).getClass();
		Intent intent = new Intent(getApplicationContext(), lojaClass);
		intent.putExtra("veio_de_reserva", true);
		intent.putExtra("loja", (Parcelable) loja);
		startActivity(intent);
	}

	@Override
	public final void cacheLojas(ArrayList<Loja> listaLojas)
	{
		// An empty result shows the empty views and keeps any earlier list, so lojas can stay null
		// and a later showCachedLojas then shows the no-connection view.
		if (!listaLojas.isEmpty())
		{
			lojas = listaLojas;
			applyOrdenacao(ordenacao, null);
		}
		else
		{
			showEmptyState();
			showEmptyListView(R.id.lojas_wrapper_layout);
		}
	}

}
