/*
 * List fragment that shows news items through a NoticiasAdapter and forwards taps to the hosting
 * activity. onAttach requires the activity to implement OnNoticiaSelecionadaListener; onCreate
 * reads the "noticias" list and an optional "posicaoInicial" from its arguments, builds the
 * adapter and sets it; onResume scrolls to the initial position once.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.NewsItem;

import java.util.ArrayList;

import adapters.NoticiasAdapter;

public class ListarNoticiasFragment extends RalratroPlazaListFragment {


    private OnNoticiaSelecionadaListener mListener;
    /**
     * Read back in onListItemClick, where the clicked row index maps straight into adapter.items.
     */
    public NoticiasAdapter adapter;

    private boolean primeiraVezResume;
    private int posicaoInicial;


    /**
     * Overridable factory; onCreate goes through it so a subclass can supply a different adapter.
     */
    public NoticiasAdapter getNoticiaAdapter(ArrayList<NewsItem> noticias) {
        return new NoticiasAdapter(getActivity(), noticias);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments is used without a null check, so the fragment has to be created with
        // arguments, as ListarNoticiasActivity does.
        ArrayList<NewsItem> noticias = args.getParcelableArrayList("noticias");
        // -1 means no initial position; the arguments built in ListarNoticiasActivity do not
        // include this key, so from there it stays -1.
        posicaoInicial = args.getInt("posicaoInicial", -1);

        adapter = getNoticiaAdapter(noticias);
        if (posicaoInicial != -1) {
            adapter.selectedPosition = posicaoInicial;
            adapter.notifyDataSetChanged();

        }
        primeiraVezResume = true;

        // Setting the adapter in onCreate, before the view exists, is accepted by ListFragment,
        // which applies it once the list view is created.
        listar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_noticias_frag, container, false);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setScrollingCacheEnabled(false);
        return view;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        NewsItem ofertaItem = adapter.items.get(position);
        mListener.onNoticiaSelected(ofertaItem);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a message naming the activity when it does not implement the
            // interface.
            mListener = (OnNoticiaSelecionadaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnNoticiaSelecionadaListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Single choice mode is reapplied on every resume, but the scroll to posicaoInicial
        // happens only on the first, so returning from a detail screen keeps the user's position;
        // posicaoInicial 4 selects row 4 once.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        if (primeiraVezResume) {
            if (posicaoInicial != -1) {
                setSelection(posicaoInicial);
            }
            primeiraVezResume = false;
        }
    }

    public void listar() {
        setListAdapter(adapter);
    }

    public interface OnNoticiaSelecionadaListener {

        void onNoticiaSelected(NewsItem item);
    }

}
