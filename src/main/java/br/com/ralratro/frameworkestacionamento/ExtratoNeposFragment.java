/*
 * Shows Nepos receipts from the "extrato_nepos" argument as a single-choice list and reports the
 * tapped ReciboNeposData to the host activity, which must implement
 * OnExtratoNeposSelecionadoListener. onAttach binds the host, onCreate the adapter, and onResume
 * the choice mode once the list view exists.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import adapters.ExtratoNeposAdapter;

import br.com.ralratro.frameworkestacionamento.modelo.ReciboNeposData;

import java.util.ArrayList;

public class ExtratoNeposFragment extends ListFragment {
    public OnExtratoNeposSelecionadoListener listener;
    public ExtratoNeposAdapter adapter;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnExtratoNeposSelecionadoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnReciboSelecionadoListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing arguments bundle throws here; a missing key hands the adapter a null list.
        ArrayList<ReciboNeposData> extrato = getArguments().getParcelableArrayList("extrato_nepos");
        adapter = new ExtratoNeposAdapter(getActivity(), extrato);
        setListAdapter(adapter);
    }

    @Override
    public final android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mb_lista, container, false);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setScrollingCacheEnabled(false);
        return view;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Items come from the adapter's getItem with a cast, so it must return ReciboNeposData in
        // display order.
        ReciboNeposData extrato = (ReciboNeposData) adapter.getItem(position);
        listener.onExtratoNeposSelecionado(extrato);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // One tapped row stays checked; set on resume since getListView() needs the view built by
        // onCreateView.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public interface OnExtratoNeposSelecionadoListener {
        void onExtratoNeposSelecionado(ReciboNeposData item);
    }

}
