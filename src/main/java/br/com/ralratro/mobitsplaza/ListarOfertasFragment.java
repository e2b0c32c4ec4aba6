/*
 * List fragment that shows offers through an OfferAdapter and forwards taps to the hosting
 * activity via OnOfertaSelecionadaListener. onAttach checks the listener, onCreate reads the
 * "ofertas" list and an optional "posicaoInicial" from the arguments and installs the adapter, and
 * onResume applies single choice mode and scrolls to the initial position once.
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

import app.model.Oferta;

import java.util.ArrayList;

import adapters.OfferAdapter;

public class ListarOfertasFragment extends RalratroPlazaListFragment {


    private OnOfertaSelecionadaListener mListener;
    private OfferAdapter adapter;

    private boolean primeiraVezResume;
    private int posicaoInicial;

    /**
     * Installs the prepared adapter; onCreate calls it only after the adapter is built.
     */
    private void listar() {
        setListAdapter(adapter);
    }

    /**
     * Overridable factory so a subclass can supply its own adapter.
     */
    public OfferAdapter getOfertasAdapter(ArrayList<Oferta> ofertas) {
        return new OfferAdapter(getActivity(), ofertas);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        ArrayList<Oferta> ofertas = args.getParcelableArrayList("ofertas");
        // -1 means no initial position; when set, the adapter marks that row selected and the list
        // scrolls to it on first resume, so 2 highlights and shows the third offer.
        posicaoInicial = args.getInt("posicaoInicial", -1);


        adapter = getOfertasAdapter(ofertas);
        if (posicaoInicial != -1) {
            adapter.selectedPosition = posicaoInicial;
            adapter.notifyDataSetChanged();
        }
        primeiraVezResume = true;

        listar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lista_ofertas_frag, container, false);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The click position indexes adapter.items directly, so list row and item index match one
        // to one.
        Oferta ofertaFoto = adapter.items.get(position);
        mListener.onOfertaSelected(ofertaFoto);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnOfertaSelecionadaListener) activity;
        } catch (ClassCastException e) {
            // Fails fast with a message naming the activity when it does not implement the
            // interface.
            throw new ClassCastException(activity + " must implement OnOfertaSelecionadaListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // primeiraVezResume limits the scroll to the first resume, so later resumes keep whatever
        // position the user scrolled to.
        if (primeiraVezResume){
            if (posicaoInicial != -1) {
                setSelection(posicaoInicial);
            }
            primeiraVezResume = false;
        }
    }


    public interface OnOfertaSelecionadaListener {

        void onOfertaSelected(Oferta item);
    }

}
