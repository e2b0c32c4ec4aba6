/*
 * Shows receipts in an expandable grid and opens NotaActivity for a tapped one. The list arrives
 * in the "notas" argument set by ListarNotasActivity; onCreateView binds the grid, and
 * onActivityCreated, which runs after it, builds the NotesAdapter over that grid.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.componente.ExpandableHeightGridView;

import app.model.Note;

import java.util.ArrayList;

import app.adapters.NotesAdapter;
import app.ui.RalratroApp;

public class ListarNotasFragment extends RalratroPlazaFragment {

	private ExpandableHeightGridView gridview;
	private ArrayList<Note> notas;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// notas stays null when no arguments were set, and the adapter then receives null.
			notas = args.getParcelableArrayList("notas");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		NotesAdapter adapter = new NotesAdapter(getActivity(), notas);
		gridview.setAdapter(adapter);
		gridview.setExpanded(true);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				final Intent intent = new Intent(ListarNotasFragment.this.getActivity(), RalratroApp.sdkManager.resolve(NotaActivity.class).getClass());
				final Bundle bundle = new Bundle();

				// The whole list plus the tapped index is passed, so NotaActivity gets every note
				// and a start position; tapping the third cell sends posicao 2.
				bundle.putParcelableArrayList("notas", notas);
				bundle.putInt("posicao", position);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		final View view = inflater.inflate(R.layout.lista_notas_frag, container, false);
		// gridview must be assigned here because onActivityCreated uses it right after the view is
		// created.
		gridview = (ExpandableHeightGridView) view.findViewById(R.id.gridview);

		return view;
	}
}
