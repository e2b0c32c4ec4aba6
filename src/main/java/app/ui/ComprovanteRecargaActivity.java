/*
 * Receipt screen for a prepaid parking-card top-up. onCreate reads the CartaoConsulta parcelled
 * under "cartao_pre_pago" and fills the card number, message and holder views. onResume reports
 * the screen to analytics.
 */
package app.ui;

import android.os.Bundle;
import android.widget.TextView;

import analytics.AnalyticsTracker;
import app.model.CartaoConsulta;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class ComprovanteRecargaActivity extends NavigationActivity {
    public CartaoConsulta cartao;
    public TextView numeroCartaoView;
    public TextView titularView;
    public TextView textoView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.comprovante_recarga_cartao_wps);
        if (getIntent() != null) {
            // The extras bundle and the card are used without null checks, so this screen needs
            // the "cartao_pre_pago" extra to be present.
            this.cartao = (CartaoConsulta) getIntent().getExtras().getParcelable("cartao_pre_pago");
            this.numeroCartaoView = (TextView) findViewById(R.id.comprovante_numero_cartao_pre_pago);
            this.titularView = (TextView) findViewById(R.id.comprovante_titular_cartao_pre_pago);
            // This view id comes from the integradorestacionamento R class, not from the app's own
            // R.
            this.textoView = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.comprovante_texto);
            this.numeroCartaoView.setText(this.cartao.numeroCartao);
            this.textoView.setText(this.cartao.mensagem);
            String str = this.cartao.nomePortador;
            // A null or empty holder name shows the nao_informado string instead. For example,
            // nomePortador "" displays that placeholder rather than a blank line.
            if (str == null || str.isEmpty()) {
                this.titularView.setText(getString(R.string.nao_informado));
            } else {
                this.titularView.setText(this.cartao.nomePortador);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_comprovante_recarga_cartao_estacionamento));
    }
}
