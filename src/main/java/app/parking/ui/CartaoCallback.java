/*
 * Receives the outcome of the card tokenization request on behalf of PagarTicketNeposActivity.
 * Either outcome first closes the activity's progress dialog. An error shows the card-registration
 * error dialog. Success logs an analytics event, keeps the tokenization id on the activity and
 * opens the returned URL in ExibirSiteNeposActivity through the activity's validation launcher.
 */
package app.parking.ui;

import android.content.Intent;

import br.com.ralratro.frameworkestacionamento.ExibirSiteNeposActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import app.requests.ConexaoListener;
import app.requests.TaskResult;
import app.requests.TokenizationRequest;
import analytics.Analytics;
import analytics.AnalyticsEvent;

public final class CartaoCallback implements ConexaoListener {
    public final PagarTicketNeposActivity activity;

    public CartaoCallback(PagarTicketNeposActivity pagarTicketNeposActivity) {
        this.activity = pagarTicketNeposActivity;
    }

    @Override
    public final void onErro(TaskResult taskResult) {
        // Checked before dismissing, so a dialog that is already closed, for example by a cancel,
        // is not dismissed again.
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        PagarTicketNeposActivity pagarTicketNeposActivity = this.activity;
        pagarTicketNeposActivity.showPaymentErrorDialog(pagarTicketNeposActivity, R.string.mb_titulo_erro_cadastrar_cartao);
    }

    @Override
    public final void onSucesso(TaskResult taskResult) {
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        PagarTicketNeposActivity pagarTicketNeposActivity = this.activity;
        AnalyticsEvent analyticsEvent = new AnalyticsEvent(pagarTicketNeposActivity, "solicitar_salvar_item", R.string.mb_fb_cat_estacionamento);
        analyticsEvent.setItemType(R.string.mb_fb_item_tipo_cartao_de_credito);
        PagarTicketNeposActivity pagarTicketNeposActivity2 = this.activity;
        Analytics.trackEvent(pagarTicketNeposActivity2, pagarTicketNeposActivity2.getString(R.string.mb_ga_pagar_estacionamento), this.activity.getString(R.string.mb_ga_solicitar_cadastro_cartao_credito), null, null, analyticsEvent);
        PagarTicketNeposActivity pagarTicketNeposActivity3 = this.activity;
        // The result must be the TokenizationRequest itself; any other TaskResult type throws
        // ClassCastException here.
        TokenizationRequest tokenizationRequest = (TokenizationRequest) taskResult;
        // The id is kept on the activity because only the title and URL travel in the intent.
        pagarTicketNeposActivity3.cartaoTokenizationId = tokenizationRequest.tokenizationId;
        String url = tokenizationRequest.url;
        Intent intent = new Intent(this.activity, ExibirSiteNeposActivity.class);
        intent.putExtra("titulo", this.activity.getString(R.string.mb_actionbar_cartao));
        intent.putExtra("url", url);
        this.activity.validacaoCartaoLauncher.launch(intent);
    }
}
