/*
 * Overrides only the adapter factory, so the inherited event list shows its events through an
 * EventListAdapter bound to the host activity.
 */
package br.com.ralratro.mobitsplaza.ancar;

import app.model.Evento;

import app.adapters.EventListAdapter;

import java.util.ArrayList;

public class ListarEventosFragment extends br.com.ralratro.mobitsplaza.ListarEventosFragment
{
	@Override
	public EventListAdapter getEventosAdapter(ArrayList<Evento> eventos)
	{
		return new EventListAdapter(getActivity(), eventos);
	}
}
