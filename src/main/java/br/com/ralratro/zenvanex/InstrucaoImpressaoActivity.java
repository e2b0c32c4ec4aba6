/*
 * Shows print instructions for the promotion in the "promocao" extra; continuar forwards that same
 * promotion to CodigoImpressaoActivity. onActivityResult finishes on any result, so coming back
 * from that screen also closes this one and the user lands on the screen that opened the
 * instructions.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import br.com.ralratro.zenvanex.model.Promocao;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.AnalyticsActivity;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

public class InstrucaoImpressaoActivity extends AnalyticsActivity {

        public Promocao promocao;

        public InstrucaoImpressaoActivity() {
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.instrucao_impressao);
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setTitle(R.string.ep_instrucoes);
                setSupportActionBar(toolbar);
                androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayHomeAsUpEnabled(true);
                if (getIntent() != null) {
                        promocao = getIntent().getParcelableExtra("promocao");
                }
        }

        @Override
        public final void onResume() {
                super.onResume();
                // Records the screen view each time the screen resumes.
                AnalyticsTracker.trackScreen(this, this.getString(R.string.ep_ga_tela_instrucao_impressao_app));
        }

        @Override
        public final boolean onOptionsItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                        case android.R.id.home:
                                finish();
                                return true;
                }
                return super.onOptionsItemSelected(item);
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                finish();
        }

        /**
         * promocao may be null when the launching Intent had no such extra; it is forwarded
         * unchanged.
         */
        public void continuar(View v) {
                Intent i = new Intent(InstrucaoImpressaoActivity.this, CodigoImpressaoActivity.class);
                i.putExtra("promocao", promocao);
                startActivityForResult(i, 0);
        }

}
