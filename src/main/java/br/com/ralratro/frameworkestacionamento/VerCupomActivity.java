/*
 * Shows one parking coupon received as the "cupom" intent extra, with its image, title,
 * description and end date, and lets the user apply it. adicionarCupom logs the choice, returns
 * the coupon to the calling activity as a RESULT_OK result and closes the screen.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.parking.ui.BaseActivity;
import app.parking.ui.ProgressBarHideCallback;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import analytics.Analytics;

import analytics.AnalyticsEvent;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class VerCupomActivity extends BaseActivity {

    public MBCupomEstacionamentoWPS cupom;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_ver_cupom);
        showToolbarTitle(R.string.mb_actionbar_cupom);

        Intent extras = getIntent();
        if (extras != null) {
            // cupom is used without a null check below, so the extra must be present.
            cupom = extras.getParcelableExtra("cupom");

            ImageView imgView = (ImageView) findViewById(R.id.imagem_cupom);
            ProgressBar imgProgress = (ProgressBar) findViewById(R.id.imagem_cupom_progress);
            // These two ids come from the integradoreasypromo R class rather than this module's.
            TextView titulo = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.titulo);
            TextView desc = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.descricao);
            TextView expiraEm = (TextView) findViewById(R.id.expira_em);

            // An image URL loads through Picasso with a transparent placeholder, and the progress
            // bar is handed to ProgressBarHideCallback; without a URL the whole image wrapper is
            // hidden.
            if (cupom.getUrlImagem() != null && !cupom.getUrlImagem().isEmpty()) {
                RequestCreator request = Picasso.get().load(Uri.parse(cupom.getUrlImagem()));
                request.placeholder(android.R.color.transparent);
                request.into(imgView, new ProgressBarHideCallback(imgProgress));
            } else {
                findViewById(R.id.cupom_estacionamento_wrapper_img).setVisibility(View.GONE);
            }

            // An empty title leaves the layout's default text, whereas an empty description or end
            // date hides its view.
            if (cupom.getTitulo() != null && !cupom.getTitulo().isEmpty()) {
                titulo.setText(cupom.getTitulo());
            }

            if (cupom.getDescricao() == null || cupom.getDescricao().isEmpty()) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setText(cupom.getDescricao());
            }

            if (cupom.getDataFim() == null || cupom.getDataFim().isEmpty()) {
                expiraEm.setVisibility(View.GONE);
            } else {
                expiraEm.setText(getString(R.string.mb_expira_em, cupom.getDataFim()));
                expiraEm.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreen(this, R.string.mb_ga_cupom, R.string.mb_fb_sw_cupom_estacionamento);
    }

    /**
     * Adiciona o cupom e volta para a tela anterior
     */
    public void adicionarCupom(View v) {
        String cupomId = this.cupom.getIdCupom();

        // The coupon id goes to both analytics calls; String.valueOf and the string concatenation
        // turn a null id into "null" instead of throwing.
        AnalyticsEvent fbParams = new AnalyticsEvent(this, "aplicar_desconto", R.string.mb_fb_cat_cupom_estacionamento);
        ((Bundle) fbParams.params).putString("cupom_id", String.valueOf(cupomId));

        Analytics.trackEvent(this, getString(R.string.mb_ga_cupom_estacionamento),
                getString(R.string.mb_ga_aplicou_cupom_estacionamento), null, null, null, "" + cupom.getIdCupom(), fbParams);
        Intent intent = new Intent();
        intent.putExtra("cupom", cupom);
        // The caller receives the coupon in its activity result under the "cupom" key, and finish
        // returns to it.
        setResult(RESULT_OK, intent);
        finish();
    }
}
