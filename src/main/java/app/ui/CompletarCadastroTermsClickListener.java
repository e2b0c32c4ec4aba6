/*
 * On click, records an exibir_termos event for the account category, truncated as the activity
 * requires, then launches the terms screen with the VERTERMO extra set to true.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.CompletarCadastroContaActivity;
import br.com.ralratro.mobitsplaza.TermoDeUsoRalratroPlazaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class CompletarCadastroTermsClickListener implements View.OnClickListener {
    public final CompletarCadastroContaActivity activity;

    public CompletarCadastroTermsClickListener(CompletarCadastroContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CompletarCadastroContaActivity activity = this.activity;
        Bundle bundle = new Bundle();
        bundle.putString("categoria", activity.truncate(activity.getString(R.string.ga_conta_shopping)));
        activity.analytics.logEvent("exibir_termos", bundle);
        // The launched class is the runtime class of the instance sdkManager resolves for the
        // terms activity, not necessarily that class itself.
        Intent intent = new Intent(activity.getApplicationContext(), RalratroApp.sdkManager.resolve(TermoDeUsoRalratroPlazaActivity.class).getClass());
        intent.putExtra("VERTERMO", true);
        activity.startActivity(intent);
    }
}
