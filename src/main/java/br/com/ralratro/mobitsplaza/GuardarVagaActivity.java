/*
 * Base for the saved-parking-spot screen. On each resume it reads the stored spot from the app's
 * private shared preferences and hands it to the subclass through onVagaCarregada, or calls
 * onVagaNaoEncontrada when none is stored, then tracks the screen. Subclasses supply both
 * callbacks, and onCreate sets the shared layout.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;

import analytics.AnalyticsTracker;
import app.ui.NavigationActivity;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import java.util.ArrayList;

public abstract class GuardarVagaActivity extends NavigationActivity {

    public final void carregarVaga() {
        // The preferences file name comes from the shared_pref_prefix string. A null "vaga" means
        // nothing was saved.
        String vaga = getSharedPreferences(getString(R.string.shared_pref_prefix), Activity.MODE_PRIVATE).getString("vaga", null);
        if (vaga != null) {
            // The stored time defaults to 0 when a spot exists without a "dataVaga" entry.
            long dataVaga = getSharedPreferences(getString(R.string.shared_pref_prefix), Activity.MODE_PRIVATE).getLong("dataVaga", 0L);
            onVagaCarregada(vaga, dataVaga);
        } else {
            onVagaNaoEncontrada();
        }
    }

    public abstract void onVagaCarregada(String vaga, long dataVaga);

    public abstract void onVagaNaoEncontrada();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.layout.guardar_vaga);
    }

    @Override
    public final void onResume() {
        super.onResume();
        carregarVaga();
        AnalyticsTracker.trackScreen(this, getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_guardar_vaga));
    }

    /**
     * Plain holder pairing a spot identifier with its list of section strings.
     */
    public static final class VagaInfo {

        public String identificador;
        public ArrayList<String> secoes;

        public VagaInfo(String id, ArrayList<String> secoes) {
            this.identificador = id;
            this.secoes = secoes;
        }
    }
}
