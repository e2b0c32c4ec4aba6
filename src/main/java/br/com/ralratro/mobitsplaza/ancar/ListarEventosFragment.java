package br.com.ralratro.mobitsplaza.ancar;

import model.Evento;

import adapter.EventosAdapter;

import java.util.ArrayList;

/**
 * Plugs this app's events adapter into the shared events list.
 */
public class ListarEventosFragment extends br.com.ralratro.mobitsplaza.ListarEventosFragment
{
	@Override
	public EventosAdapter getEventosAdapter(ArrayList<Evento> eventos)
	{
		return new EventosAdapter(getActivity(), eventos);
	}
}
