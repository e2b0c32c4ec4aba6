package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import java.util.ArrayList;
import java.util.Locale;

import app.adapters.SectionListAdapter;
import app.adapters.StoreListAdapter;
import app.database.LojasDao;
import app.model.Loja;
import app.session.FavoriteSection;

/**
 * Store list of one area (arguments "area", "alimentacao"), read from the stores the host kept
 * offline (LojasDao). "busca" keeps the stores whose name contains it (any case); "ordenacao" by
 * floor groups them by floor, by category by segment, A-Z by initial letter. A tap goes to the host's
 * OnLojaSelecionadaListener.
 */
public class ListarLojasFragment extends RalratroPlazaListFragment {

	public ArrayList<Loja> lojas;
	public SectionListAdapter adapter;
	private OnLojaSelecionadaListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnLojaSelecionadaListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar OnLojaSelecionadaListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		String area = args.getString("area");
		boolean alimentacao = args.getBoolean("alimentacao", false);
		String busca = args.getString("busca");
		int ordenacao = args.getInt("ordenacao");

		lojas = new ArrayList<Loja>();
		for (Loja loja : carregarLojas(area, alimentacao)) {
			if (busca == null || busca.isEmpty() || (loja.nome != null
					&& loja.nome.toLowerCase(Locale.getDefault()).contains(busca.toLowerCase(Locale.getDefault())))) {
				lojas.add(loja);
			}
		}

		ArrayList<FavoriteSection> secoes;
		if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_piso)) {
			secoes = FavoriteSection.criarSecoesPorPiso(lojas);
		} else if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_categoria)) {
			secoes = FavoriteSection.criarSecoesPorSegmento(lojas);
		} else {
			secoes = FavoriteSection.criarSecoes(lojas);
		}
		adapter = getLojasAdapter(getActivity(), secoes);
		setListAdapter(adapter);
	}

	/** The adapter of the list; a flavour may give its own. */
	public SectionListAdapter getLojasAdapter(Context context, ArrayList<FavoriteSection> secoes) {
		return new StoreListAdapter(context, secoes);
	}

	/** The stores of the area kept offline; none when they cannot be read. */
	public ArrayList<Loja> carregarLojas(String area, boolean alimentacao) {
		ArrayList<Loja> lista = new ArrayList<Loja>();
		try {
			Cursor cursor = new LojasDao(getActivity().getApplicationContext()).listar(area, alimentacao);
			try {
				while (cursor.moveToNext()) {
					lista.add(LojasDao.lojaDoCursor(cursor));
				}
			} finally {
				cursor.close();
			}
		} catch (ErroAoListarEntidadesException e) {
			e.printStackTrace();
		}
		return lista;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lista_lojas_reserva_frag, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Object item = adapter.getItem(position);
		// Section headers are not stores.
		if (item instanceof Loja) {
			mListener.onLojaSelecionada((Loja) item);
		}
	}

	/** Implemented by the host activity. */
	public interface OnLojaSelecionadaListener {
		void onLojaSelecionada(Loja loja);
	}
}
