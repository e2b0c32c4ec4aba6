package br.com.ralratro.mobitsplaza.ancar;

import android.content.Context;

import app.session.FavoriteSection;

import java.util.ArrayList;

import adapter.FavoritosAdapter;

/**
 * Hands the shared favorites list this app's adapter for the given sections.
 */
public class ListarFavoritosFragment extends br.com.ralratro.mobitsplaza.ListarFavoritosFragment
{
	@Override
	public FavoritosAdapter getFavoritosAdapter(Context context, ArrayList<FavoriteSection> sections)
	{
		return new FavoritosAdapter(context, sections);
	}
}
