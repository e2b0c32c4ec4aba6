package br.com.ralratro.mobitsplaza.ancar;

import android.content.Context;

import app.session.FavoriteSection;

import java.util.ArrayList;

import adapter.LojasAdapter;

public class ListarLojasFragment extends br.com.ralratro.mobitsplaza.ListarLojasFragment
{
	@Override
	public LojasAdapter getLojasAdapter(Context context, ArrayList<FavoriteSection> sections)
	{
		return new LojasAdapter(context, sections);
	}
}
