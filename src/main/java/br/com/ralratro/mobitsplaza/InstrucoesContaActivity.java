/*
 * Account-instructions variant of InstrucoesActivity. It keeps the parent's pager flow but swaps
 * the cancel, next and finish texts, and logs an "exibir_tutorial_concluido" event before either
 * ending. Cancel logs the no-success value and finish logs the success value, both under the
 * shopping-account category, then each defers to the parent to set the result and finish. Each
 * resume also tracks the screen.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;

import analytics.AnalyticsTracker;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public class InstrucoesContaActivity extends InstrucoesActivity {

    @Override
    public final void cancelar() {
        Bundle params = new Bundle();
        params.putString("categoria", truncate(getString(R.string.ga_conta_shopping)));
        params.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
        // Logged before super.cancelar() sets RESULT_CANCELED and finishes the activity.
        analytics.logEvent("exibir_tutorial_concluido", params);

        super.cancelar();
    }

    @Override
    public final void concluir() {
        Bundle params = new Bundle();
        params.putString("categoria", truncate(getString(R.string.ga_conta_shopping)));
        params.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
        // Logged before super.concluir() sets RESULT_OK and finishes the activity.
        analytics.logEvent("exibir_tutorial_concluido", params);

        super.concluir();
    }

    @Override
    public final String getTextoCancelar() {
        return this.getString(R.string.introducao_mais_tarde);
    }

    @Override
    public final String getTextoConcluir() {
        // Always the default entry text, so the "custom_string_concluir" extra the parent reads
        // has no effect here.
        return this.getString(R.string.introducao_entrar);
    }

    @Override
    public final String getTextoProximo() {
        return this.getString(R.string.introducao_continuar);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_instrucao_conta));
    }
}
