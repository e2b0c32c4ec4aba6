/*
 * Overrides only the adapter factory of the inherited favorites list, wrapping the given sections
 * in a FavoritesListAdapter for the given context.
 */
package br.com.ralratro.mobitsplaza.ancar;

import android.content.Context;

import app.session.FavoriteSection;

import java.util.ArrayList;

import app.adapters.FavoritesListAdapter;

public class ListarFavoritosFragment extends br.com.ralratro.mobitsplaza.ListarFavoritosFragment
{
	@Override
	public FavoritesListAdapter getFavoritosAdapter(Context context, ArrayList<FavoriteSection> sections)
	{
		return new FavoritesListAdapter(context, sections);
	}
}
