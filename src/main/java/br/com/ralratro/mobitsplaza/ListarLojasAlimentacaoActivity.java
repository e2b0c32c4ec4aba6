/*
 * Turns the store screen into the food-court list. It reports true from isAlimentacao, so the
 * request, cache delete and fragment arguments use the food flag, and it resolves the area against
 * the food-court area strings. Its error handler uses the food cache and log message and does not
 * collapse the search view. The other overrides only delegate and are final.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.util.Log;

import app.network.HttpTask;
import app.network.LojasConnection;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

public class ListarLojasAlimentacaoActivity extends ListarLojasActivity {

	@Override
	public final boolean isAlimentacao() {
		return true;
	}

	@Override
	public final int getEmptyImageResource() {
		return R.drawable.sem_alimentacao;
	}

	@Override
	public final String getArea() {
		// Null or any value other than the food expansion area falls back to the default food
		// area.
		if (getString(R.string.area_alimentacao_expansao).equals(area)) {
			return area;
		}
		else {
			return getString(R.string.area_alimentacao_padrao);
		}
	}

	@Override
	public final void updateExpansaoTitle() {
		if (area != null && area.length() > 0 && getString(R.string.area_alimentacao_expansao).equals(area)) {
			updateMenuTitle(getString(R.string.actionbar_alimentacao_expansao));
		}
	}
	
	@Override
	public final void conexaoRetornouComErro(HttpTask http) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		String msg = http.error.getMessage();

		if (http instanceof LojasConnection) {
			if ((http.error.getCode() == -1000)
					|| (http.error.getCode() == -1002)) {
				// Passes true so the cache fallback counts food-court rows instead of regular
				// stores.
				showCachedLojas(true);
			}
			else {
				Log.e(getClass().getSimpleName(), this.getResources().getString(R.string.erro_conexao_lojas_alimentacao) + http.error);
				Snackbar.make(findViewById(R.id.lista_lojas_layout), msg, 0).show();
			}
		}
	}
	
	@Override
	public final void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
