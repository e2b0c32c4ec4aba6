/*
 * Shows a list of plan filter options for the user to toggle and returns the edited list to the
 * caller. onCreate reads the list from the "filtrar" intent extra and passes it to a
 * ListarFiltrosDaPlantaFragment under the same argument key. The fragment reports each tapped row
 * back through onFiltroToggled. The options menu has a select-all item whose title tracks whether
 * every option is selected, and the apply item sends the list back under "filtros_selecionados"
 * with RESULT_OK.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.adapters.FilterListAdapter;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.FilterOption;

import java.util.ArrayList;

import analytics.AnalyticsTracker;

public class ListarFiltrosDaPlantaActivity extends NavigationActivity implements
		ListarFiltrosDaPlantaFragment.FiltroSelecionadoListener {
	
	public static final int DEFAULT_ARG = 0;
	public ListarFiltrosDaPlantaFragment fragment;
	public ArrayList<FilterOption> filtros;
	public Menu menu;

	/**
	 * Reads the menu stored by onCreateOptionsMenu, so it must not run before that. If any option
	 * is unselected, the title offers "mark all"; otherwise, including when the list is empty, it
	 * offers "unmark all". Example: selections true, false, true stop the loop at the second item
	 * and set the mark-all title.
	 */
	public final void updateSelectAllTitle() {
		boolean todos = true;
		MenuItem item = menu.findItem(R.id.menu_bt_selecionar_todos);
		for (FilterOption filtro : filtros) {
			if (filtro.selecionado == false) {
				todos = false;
				break;
			}
		}
		
		if (todos) {
			item.setTitle(R.string.menu_bt_desmarcar_todos);
		} else {
			item.setTitle(R.string.menu_bt_marcar_todos);
		}
	}
	
	@Override
	public final void onFiltroToggled(FilterOption filtro, FilterListAdapter adapter) {		
		// Flips the tapped option, then refreshes the menu title and redraws the fragment's
		// adapter so the row shows its new state.
		filtro.selecionado = !filtro.selecionado;
		updateSelectAllTitle();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_filtro);
		
		filtros = new ArrayList<FilterOption>();
		Intent i = getIntent();
		if (i != null) {
			filtros = i.getParcelableArrayListExtra("filtrar");
		}

		// Create fragment
		fragment = (ListarFiltrosDaPlantaFragment) RalratroApp.sdkManager.resolve(ListarFiltrosDaPlantaFragment.class);

		// Send data to fragment as args
		Bundle args = new Bundle();
		args.putParcelableArrayList("filtrar", filtros);

		fragment.setArguments(args);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.filtro_lista_frag, fragment);
		ft.commit();
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_selecionar_todos, menu);
		
		this.menu = menu;
		
		updateSelectAllTitle();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_bt_aplicar) {
			Bundle trackingParams = new Bundle();
			trackingParams.putString("categoria", truncate(getString(R.string.ga_planta)));
			analytics.logEvent("filtrar_lista", trackingParams);			
			Intent returnIntent = new Intent();
			returnIntent.putExtra("filtros_selecionados", filtros);
			setResult(RESULT_OK, returnIntent);
			finish();
			return true;
		}
		
		if (item.getItemId() == R.id.menu_bt_selecionar_todos) {
			// Uses the same all-selected test as updateSelectAllTitle. The loop below then sets
			// every option to the opposite value, so true, false, true becomes all true, and all
			// true becomes all false.
			boolean check = true;
			for (FilterOption filtro : filtros) {
				if (filtro.selecionado == false) {
					check = false;
					break;
				}
			}
			
			for (int i = 0; i < filtros.size(); i++) {
				filtros.get(i).selecionado = !check;
			}
			
			updateSelectAllTitle();
			
			// Rebuilds the fragment's adapter from this list so every row shows the bulk change.
			fragment.reload(filtros);
			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_filtro_planta));
	}
}
