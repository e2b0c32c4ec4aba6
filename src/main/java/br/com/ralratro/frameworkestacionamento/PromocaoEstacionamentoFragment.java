/*
 * Lists parking promotions from the "promocoesEstacionamento" argument and passes the tapped
 * PromocaoEstacionamentoWPS to the hosting activity, which must implement
 * OnPromocaoSelecionadaListener. The listener is bound in onAttach, which here takes an Activity
 * rather than a Context, and the adapter is created in onCreate before the view is built.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import adapters.PromocaoEstacionamentoAdapter;

import java.util.ArrayList;

public class PromocaoEstacionamentoFragment extends ListFragment {
    public OnPromocaoSelecionadaListener listener;
    public PromocaoEstacionamentoAdapter adapter;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface makes attachment fail with a ClassCastException.
            listener = (OnPromocaoSelecionadaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPromocaoSelecionadaListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs an arguments bundle with this key; without the bundle the call throws.
        ArrayList<PromocaoEstacionamentoWPS> promocoes = getArguments().getParcelableArrayList("promocoesEstacionamento");
        adapter = new PromocaoEstacionamentoAdapter(getActivity(), promocoes);
        setListAdapter(adapter);
    }

    @Override
    public final android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.mb_lista, container, false);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setScrollingCacheEnabled(false);
        return view;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes adapter.items directly, which holds as long as the list has no header
        // rows.
        PromocaoEstacionamentoWPS promocao = adapter.items.get(position);
        listener.onPromocaoSelecionada(promocao);
    }

    public interface OnPromocaoSelecionadaListener {
        void onPromocaoSelecionada(PromocaoEstacionamentoWPS promocao);
    }

}
