package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.adapters.EventListAdapter;
import app.model.Evento;

import java.util.ArrayList;

/**
 * Apresenta a lista de {@link Evento}.
 * @see {@link EventListAdapter}
 *
 */
public class ListarEventosFragment extends RalratroPlazaListFragment {

    public EventListAdapter adapter;
    private boolean primeiraVezResume;
	private int posicaoInicial;

    /**
     * The host activity must implement this, or onAttach throws ClassCastException.
     */
    public interface OnEventoSelecionadoListener {
        public void onEventoSelecionado(Evento evento);
    }

    private OnEventoSelecionadoListener mListener;

    /**
     * Cria adapter a partir de uma lista de objetos {@link Evento}.
     * @param eventos lista de {@link Evento}
     * @return um {@link EventListAdapter} com os eventos
     */
    public EventListAdapter getEventosAdapter(ArrayList<Evento> eventos) {
        return new EventListAdapter(getActivity(), eventos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle is required, since a null one would fail on the next lines.
        // "eventos" is set by ListarEventosActivity. "posicaoInicial" is optional, and -1 means no
        // row is preselected.
        Bundle extras = getArguments();
        int tipo = ListarEventosActivity.tipoLista;
        ArrayList<Evento> eventos = extras.getParcelableArrayList("eventos");

		posicaoInicial = extras.getInt("posicaoInicial", -1);

        adapter = getEventosAdapter(eventos);
        primeiraVezResume = true;
		// A stored position marks that row in the adapter before the adapter is attached to the
		// list.
		if (posicaoInicial != -1) {
			adapter.selectedPosition = posicaoInicial;
			adapter.notifyDataSetChanged();
		}
        listar();
    }

    /**
     * Define o adapter com os eventos na lista.
     */
    private void listar() {
        this.setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_eventos_frag, container, false);
        ListView listaEventos = (ListView) view.findViewById(android.R.id.list);
        listaEventos.setScrollingCacheEnabled(false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnEventoSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEventoSelecionadoListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position is used directly as an index into adapter.events. This holds only while
        // the list shows exactly those items, in the same order.
        Evento evento = adapter.events.get(position);
        this.mListener.onEventoSelecionado(evento);
    }

    @Override
    public void onResume() {
        super.onResume();
        ListView lv = getListView();
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The scroll to the initial position happens only on the first resume, so coming back from
        // an event detail keeps the user's scroll.
        if (primeiraVezResume) {
			if (posicaoInicial != -1) {
				setSelection(posicaoInicial);
			}
            primeiraVezResume = false;
        }
    }

	public EventListAdapter getAdapter() {
		return adapter;
	}
}
