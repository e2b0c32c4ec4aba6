/*
 * Hosts the loyalty information screen and picks its fragment from the app configuration. The
 * coupon-modality fragment is used when coupon loyalty mode is on; otherwise the benefits fragment
 * is used when its boolean resource is true, and when neither holds the frame stays empty. When a
 * child started with request code 101 returns RESULT_OK, that result is passed on and the screen
 * closes.
 */
package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import analytics.AnalyticsTracker;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

public class ConhecaFidelidadeActivity
	extends NavigationActivity {
	
	/* Métodos sobrescritos */

	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conheca_fidelidade);
        // Coupon loyalty mode takes precedence over the benefits flag.
        if (RalratroApp.isCouponLoyaltyModeEnabled()) {
        	exibirFragmentoCuponsDeModalidade();
		} else if (RalratroApp.appContext.getResources().getBoolean(R.bool.beneficios_fidelidade_habilitado)) {
			exibirFragmentoFidelidade();
		}
    }
    
    @Override
	public void onActivityResult(final int i, final int i2, final Intent intent) {
		super.onActivityResult(i, i2, intent);
		// Passes the success on to this activity's caller and closes the screen.
		if (i == 101 && i2 == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
    
    @Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_conheca_fidelidade));
	}
    
    /* Métodos privados */
    
    private void exibirFragmentoFidelidade() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in the container before adding the new one.
		fragmentTransaction.replace(R.id.conheca_fidelidade_frameLayout, new BeneficiosFidelidadeFragment());
		fragmentTransaction.commit();
	}
    
    private void exibirFragmentoCuponsDeModalidade() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.conheca_fidelidade_frameLayout, new ConhecaCuponsDeModalidadeFidelidadeFragment());
		fragmentTransaction.commit();
    }

}
