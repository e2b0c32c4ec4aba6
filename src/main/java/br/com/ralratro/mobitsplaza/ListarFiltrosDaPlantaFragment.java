package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.adapters.FilterListAdapter;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.FilterOption;

import java.util.ArrayList;

/**
 * Lists filter options and forwards each tap to the host through FiltroSelecionadoListener, which
 * the host activity must implement.
 */
public class ListarFiltrosDaPlantaFragment extends RalratroPlazaListFragment {

	public FilterListAdapter getFiltroAdapter(ArrayList<FilterOption> filtros) {
		return new FilterListAdapter(getActivity(), filtros);
	}
	
	private FiltroSelecionadoListener mListener;
	private FilterListAdapter adapter;
	
	/**
	 * Realiza a listagem das filtros na tela.
	 */
	public void listar() {
		super.setListAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mListener = (FiltroSelecionadoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFilmeSelecionadoListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		int posicaoInicial = ListarFiltrosDaPlantaActivity.DEFAULT_ARG;
		ArrayList<FilterOption> filtros;
		// The "filtrar" argument must be present; ListarFiltrosDaPlantaActivity always sets it.
		filtros = args.getParcelableArrayList("filtrar");

		adapter = getFiltroAdapter(filtros);

		// Populate the list
		listar();
	}

	/**
	 * Builds a new adapter instead of notifying the old one, so onListItemClick reads from the
	 * list passed here.
	 */
	public void reload(ArrayList<FilterOption> filtros) {
		adapter = getFiltroAdapter(filtros);
		super.setListAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lista_filtro_frag, container, false);
		return v;
	}

	// Receives the selected item and does some action
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FilterOption filtro = adapter.filters.get(position);
		// The adapter is passed along so the listener can redraw the row after changing the
		// option.
		mListener.onFiltroToggled(filtro, adapter);
	}

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface FiltroSelecionadoListener {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onFiltroToggled(FilterOption filtro, FilterListAdapter adapter);
	}
}
