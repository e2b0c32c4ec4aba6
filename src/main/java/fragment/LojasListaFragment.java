package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaListFragment;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;
import java.util.Locale;

import app.adapters.StoreListAdapter;
import app.model.Loja;
import app.session.FavoriteSection;

/**
 * Store list of stores the host already loaded (argument "lojas"), as the table-reservation list
 * does: it never loads stores itself. "busca" keeps the stores whose name contains it (any case);
 * "ordenacao" by floor groups them by floor, by category by segment, A-Z by initial letter. A tap
 * goes to the host's onLojaSelecionada.
 */
public class LojasListaFragment extends RalratroPlazaListFragment {

	public ArrayList<Loja> lojas;
	public StoreListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		ArrayList<Loja> todas = args.getParcelableArrayList("lojas");
		String busca = args.getString("busca");
		int ordenacao = args.getInt("ordenacao");

		lojas = new ArrayList<Loja>();
		if (todas != null) {
			for (Loja loja : todas) {
				if (busca == null || busca.isEmpty() || (loja.nome != null
						&& loja.nome.toLowerCase(Locale.getDefault()).contains(busca.toLowerCase(Locale.getDefault())))) {
					lojas.add(loja);
				}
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
		adapter = new StoreListAdapter(getActivity(), secoes);
		setListAdapter(adapter);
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
			((ListarLojasActivity) requireActivity()).onLojaSelecionada((Loja) item);
		}
	}
}
