/*
 * Tells the user an account already exists and, on continue, opens the login screen with request
 * code 1. When login returns RESULT_OK, this activity passes the stored account cookie back to its
 * own caller as tokenUsuario with RESULT_OK. Any other login result simply finishes it.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import analytics.AnalyticsTracker;
import app.session.AccountStorage;
import app.ui.LoginActivity;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

public class AlertaClienteExistenteActivity extends NavigationActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerta_cliente_existente);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_alerta_cpf_ja_cadastrado_parceiro_estacionamento));
    }

    public void onClickContinuar(View v) {
        // The launched class is the class of the object that sdkManager.resolve returns for
        // LoginActivity, not necessarily LoginActivity itself.
        Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(LoginActivity.class).getClass());
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        }
    }
}
