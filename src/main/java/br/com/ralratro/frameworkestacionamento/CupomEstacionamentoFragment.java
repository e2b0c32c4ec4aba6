/*
 * Lists parking coupons passed in the "cuponsEstacionamento" argument and reports the chosen one
 * to the hosting activity, which must implement OnCupomSelecionadoListener. Both a row tap and the
 * adapter's details button end in onCupomSelecionado, so the host handles them the same way.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import adapters.CupomEstacionamentoAdapter;

import java.util.ArrayList;

public class CupomEstacionamentoFragment extends ListFragment {
    public OnCupomSelecionadoListener listener;
    public CupomEstacionamentoAdapter adapter;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnCupomSelecionadoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCupomSelecionadoListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle holding this list.
        ArrayList<MBCupomEstacionamentoWPS> cuponsEstacionamento = getArguments().getParcelableArrayList("cuponsEstacionamento");
        adapter = new CupomEstacionamentoAdapter(getActivity(), cuponsEstacionamento);
        // The details button must carry its coupon as the view tag; a null tag passes null on, and
        // any other object fails the cast.
        adapter.verDetalhesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MBCupomEstacionamentoWPS cupom = (MBCupomEstacionamentoWPS) v.getTag();
                listener.onCupomSelecionado(cupom);
            }
        };

        setListAdapter(adapter);
    }

    @Override
    public final android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mb_lista, container, false);
        // The layout must contain a ListView with android.R.id.list, which ListFragment requires
        // to bind the adapter.
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setScrollingCacheEnabled(false);
        return view;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes adapter.items directly, which holds only while the list has no header
        // rows.
        MBCupomEstacionamentoWPS cupom = adapter.items.get(position);
        listener.onCupomSelecionado(cupom);
    }

    public interface OnCupomSelecionadoListener {
        void onCupomAplicado(MBCupomEstacionamentoWPS cupom);
        void onCupomSelecionado(MBCupomEstacionamentoWPS cupom);
    }

}
