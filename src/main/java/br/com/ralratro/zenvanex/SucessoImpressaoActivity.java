/*
 * Builds a receipt screen once, at creation. It reads the promotion from the intent, adds one
 * name/value row for each item of its printing list under impressaoLayout, and only then installs
 * the toolbar as the action bar. Nothing is refreshed afterwards. OK sets a result before
 * finishing; Up finishes without setting one, so the caller gets the platform default,
 * RESULT_CANCELED.
 */
package br.com.ralratro.zenvanex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.model.AtributoParticipacao;
import br.com.ralratro.zenvanex.model.Promocao;

import app.ui.listeners.AnalyticsActivity;

/**
 * Shown after the coupons of a promotion were sent to the printer (extra "promocao"): the lines the
 * printing returned (promocao.impressao: message, status items, observation). OK returns
 * RESULT_OK to CodigoImpressaoActivity.
 */
public class SucessoImpressaoActivity extends AnalyticsActivity {

    public Promocao promocao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        promocao = getIntent().getParcelableExtra("promocao");
        setContentView(R.layout.sucesso_impressao);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_impressao);

        ViewGroup impressaoLayout = (ViewGroup) findViewById(R.id.impressaoLayout);
        // A missing extra or a null list leaves the layout empty instead of failing, and an empty
        // list adds no rows.
        if (promocao != null && promocao.impressao != null) {
            for (AtributoParticipacao atributo : promocao.impressao) {
                // Inflating against the parent without attaching (false) gives the row
                // impressaoLayout's layout params, so it is added exactly once, by addView below.
                View linha = LayoutInflater.from(this).inflate(R.layout.atributo_participacao_item, impressaoLayout, false);
                ((TextView) linha.findViewById(R.id.nomeTextView)).setText(atributo.nome);
                ((TextView) linha.findViewById(R.id.valorTextView)).setText(atributo.valor);
                impressaoLayout.addView(linha);
            }
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Takes the clicked View, the signature a layout onClick handler needs.
     */
    public void ok(View v) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
