/*
 * Overrides only the adapter factory, so the inherited tagged-store list shows its sections
 * through a StoreListAdapter.
 */
package br.com.ralratro.mobitsplaza.ancar;

import android.content.Context;

import app.session.FavoriteSection;

import java.util.ArrayList;

import app.adapters.StoreListAdapter;

public class ListarLojasComTagFragment extends br.com.ralratro.mobitsplaza.ListarLojasComTagFragment
{
	@Override
	public StoreListAdapter getLojasAdapter(Context context, ArrayList<FavoriteSection> sections)
	{
		return new StoreListAdapter(context, sections);
	}
}
