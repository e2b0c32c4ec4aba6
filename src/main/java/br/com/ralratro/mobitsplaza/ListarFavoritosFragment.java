/*
 * Lists the favorite stores in sections and passes a tapped store to the hosting activity.
 * onCreate builds a FavoritesListAdapter from the "secoes" argument and the optional "loja"
 * selection, and sets it on the list only when there is at least one section. onAttach requires
 * the host to implement OnFavoritoSelecionadoListener, and onListItemClick turns a row position
 * into a Loja through the adapter and forwards it.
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

import app.adapters.FavoritesListAdapter;
import app.model.Loja;
import app.session.FavoriteSection;

import java.util.ArrayList;

/**
 * Mostra uma lista de lojas favoritas agrupadas em seções.
 * @see {@link FavoritesListAdapter}
 *
 */
public class ListarFavoritosFragment extends RalratroPlazaListFragment {

    /**
     * Created in onCreate and read by the click handler and getAdapter.
     */
    private FavoritesListAdapter adapter;
    public Loja loja;
    /**
     * Taken from the optional "loja" argument; it is null when the creator passes only "secoes".
     */
    private Loja lojaInicial;

    public interface OnFavoritoSelecionadoListener {
        public void onFavoritoSelecionado(Loja loja);
    }

    private OnFavoritoSelecionadoListener mListener;

    /**
     * Retorna adapter de lista de favoritos a partir das seções de lojas.
     * @param context contexto do adapter
     * @param favoriteSections seções com as lojas favoritas
     * @return adapter com as lojas
     */
    public FavoritesListAdapter getFavoritosAdapter(Context context, ArrayList<FavoriteSection> favoriteSections) {
        return new FavoritesListAdapter(context, favoriteSections);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // getArguments must have been set before the fragment is added; the host sets them before
        // committing the transaction.
        ArrayList<FavoriteSection> favoriteSections = extras.getParcelableArrayList("secoes");
        lojaInicial = extras.getParcelable("loja");

        adapter = getFavoritosAdapter(getActivity(), favoriteSections);
        // The selected item is assigned even when it is null, which leaves no item highlighted.
        adapter.selectedItem = lojaInicial;
        adapter.notifyDataSetChanged();
        // With null or no sections the adapter is built but never set on the list, so the list
        // shows nothing.
        if (favoriteSections != null && favoriteSections.size() > 0) {
            adapter.favorites = favoriteSections;
            listar();
        }
    }

    /**
     * Carrega o {@link android.widget.ListView} com o {@link FavoritesListAdapter}.
     */
    public void listar() {
        this.setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_favoritos_frag, container, false);
        ListView listaFavoritos = (ListView) view.findViewById(android.R.id.list);
        // Turns off the list's scrolling drawing cache.
        listaFavoritos.setScrollingCacheEnabled(false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // whose message names the activity.
            mListener = (OnFavoritoSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFavoritoSelecionadoListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The adapter's getItem maps the row position to its entry, and the result is cast to Loja
        // before being handed to the host.
        Loja loja = (Loja) adapter.getItem(position);
        this.mListener.onFavoritoSelecionado(loja);
    }

    @Override
    public void onResume() {
        super.onResume();
        ListView lv = getListView();
        // Single-choice mode is set again on every resume, because the list view can be recreated
        // while the fragment lives.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

	public FavoritesListAdapter getAdapter() {
		return adapter;
	}
}
