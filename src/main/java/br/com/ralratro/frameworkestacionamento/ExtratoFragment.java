/*
 * Shows the statement tickets from the "extrato" argument in a single-choice list and forwards the
 * tapped TicketItem to the hosting activity through OnExtratoSelecionadoListener. The host is
 * bound in onAttach, the adapter in onCreate, and the choice mode in onResume, after the list view
 * exists.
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

import adapters.ExtratoAdapter;

import br.com.ralratro.frameworkestacionamento.modelo.TicketItem;

import java.util.ArrayList;

public class ExtratoFragment extends ListFragment {
    public OnExtratoSelecionadoListener listener;
    public ExtratoAdapter adapter;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnExtratoSelecionadoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnReciboSelecionadoListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires an arguments bundle; without one this line throws.
        ArrayList<TicketItem> extrato = getArguments().getParcelableArrayList("extrato");
        adapter = new ExtratoAdapter(getActivity(), extrato);
        setListAdapter(adapter);
    }

    @Override
    public final android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mb_lista, container, false);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        // android.R.id.list is the id ListFragment looks up, so the layout must provide it.
        list.setScrollingCacheEnabled(false);
        return view;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        TicketItem extrato = adapter.items.get(position);
        listener.onExtratoSelecionado(extrato);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Single choice keeps the tapped row checked, and it is set here because getListView()
        // works only once onCreateView has returned a view.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public interface OnExtratoSelecionadoListener {
        void onExtratoSelecionado(TicketItem item);
    }

}
