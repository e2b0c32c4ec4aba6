package br.com.ralratro.zenvanex;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
        int margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitle(R.string.ep_impressao);
        layout.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout conteudo = new LinearLayout(this);
        conteudo.setOrientation(LinearLayout.VERTICAL);
        conteudo.setPadding(margem, margem, margem, margem);

        TextView mensagemTextView = new TextView(this);
        mensagemTextView.setText(R.string.ep_impressao_sucesso);
        mensagemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        conteudo.addView(mensagemTextView);

        if (promocao != null && promocao.impressao != null) {
            for (AtributoParticipacao atributo : promocao.impressao) {
                TextView atributoTextView = new TextView(this);
                atributoTextView.setPadding(0, margem, 0, 0);
                atributoTextView.setText(atributo.nome + ": " + atributo.valor);
                conteudo.addView(atributoTextView);
            }
        }

        Button okButton = new Button(this);
        okButton.setText(R.string.ep_botao_ok);
        okButton.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        conteudo.addView(okButton);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(conteudo);
        layout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(layout);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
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
