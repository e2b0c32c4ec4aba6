package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.adapters.FilmListAdapter;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Filme;

import java.util.ArrayList;

/**
 * Lists films and reports taps to the host activity. The host must implement
 * FilmeSelecionadoListener, or onAttach throws.
 */
public class ListarFilmesFragment extends RalratroPlazaListFragment {

	private FilmListAdapter adapter;

	private FilmeSelecionadoListener mListener;

	private boolean primeiraVezResume;

	private int posicaoInicial;

	public FilmListAdapter getFilmesAdapter(ArrayList<Filme> filmes) {
		return new FilmListAdapter(getActivity(), filmes);
	}

	public void listar() {
		setListAdapter(adapter);
	}

	@Override
	 public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    // This makes sure that the container activity has implemented
	    // the callback interface. If not, it throws an exception
	    try {
	    	mListener = (FilmeSelecionadoListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnFilmeSelecionadoListener");
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		@SuppressWarnings("unchecked")
		ArrayList<Filme> filmes = args.getParcelableArrayList("filmes");
		// A value of -1 means no initial position was passed. In that case both onCreate and
		// onResume skip the preselection.
		posicaoInicial = args.getInt("posicaoInicial", -1);

		adapter = getFilmesAdapter(filmes);

		if (posicaoInicial != -1) {
			// The initial film is marked as selected before the adapter is attached below.
			adapter.selectedPosition = posicaoInicial;
			adapter.notifyDataSetChanged();
		}

		// Lets onResume scroll to the initial position only on the first resume, so later resumes
		// keep the user's scroll position.
		primeiraVezResume = true;

		listar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lista_filmes_frag, container, false);
		ListView lv = (ListView) v.findViewById(android.R.id.list);
		lv.setScrollingCacheEnabled(false);
		return v;
	}

	// Receives the selected item and does some action
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes adapter.films directly, so the adapter's list must match what is on
		// screen.
		Filme filme = adapter.films.get(position);

		mListener.onFilmeSelecionado(filme);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Single choice mode is set before the one-time setSelection below.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		if (primeiraVezResume) {
			if (posicaoInicial != -1) {
				this.setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface FilmeSelecionadoListener {

		/**
		 * Callback for when an item has been selected.
		 */
		public void onFilmeSelecionado(Filme filme);

	}
}
