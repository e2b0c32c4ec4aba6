/*
 * Shows a list of stores that it receives ready-made, split into sections, and loads nothing
 * itself. onCreate reads the "lojas" argument, groups it with FavoriteSection.criarSecoes and
 * installs the adapter from getLojasAdapter, which a subclass may override. The host must
 * implement ListarLojasFragment.OnLojaSelecionadaListener, which onAttach enforces, and tapped
 * store rows are forwarded to it.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;

import app.adapters.SectionListAdapter;
import app.adapters.StoreListAdapter;
import app.model.Loja;
import app.session.FavoriteSection;

/**
 * The stores with one tag, as the host loaded them (argument "lojas"), grouped by initial letter.
 * A tap goes to the host's ListarLojasFragment.OnLojaSelecionadaListener.
 */
public class ListarLojasComTagFragment extends RalratroPlazaListFragment {

	public ArrayList<Loja> lojas;
	public SectionListAdapter adapter;
	private ListarLojasFragment.OnLojaSelecionadaListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (ListarLojasFragment.OnLojaSelecionadaListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar OnLojaSelecionadaListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is added, as ListarLojasComTagActivity does.
		// Without them, getArguments() is null and this line throws.
		lojas = getArguments().getParcelableArrayList("lojas");
		adapter = getLojasAdapter(getActivity(), FavoriteSection.criarSecoes(lojas));
		setListAdapter(adapter);
	}

	/** The adapter of the list; a flavour may give its own. */
	public SectionListAdapter getLojasAdapter(Context context, ArrayList<FavoriteSection> secoes) {
		return new StoreListAdapter(context, secoes);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lista_lojas_reserva_frag, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Object item = adapter.getItem(position);
		// The sectioned adapter mixes header rows with stores. Only Loja rows are forwarded, so a
		// tap on a header does nothing.
		if (item instanceof Loja) {
			mListener.onLojaSelecionada((Loja) item);
		}
	}
}
