/*
 * Dialog button handler that deletes the card saved for the current client and parking. It then
 * reloads the saved-card state and switches the payment screen from the saved-card view to the
 * card-registration form. Finally it records an analytics event tagged with the ticket number.
 */
package app.parking.ui;

import android.content.DialogInterface;
import android.view.View;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.session.CartaoUtil;
import analytics.AnalyticsTracker;

/** Listener que apaga o cartão salvo e volta ao formulário de cadastro de cartão */
public final class CardRemovedDialogListener implements DialogInterface.OnClickListener {
    public final PagarTicketNeposActivity activity;

    public CardRemovedDialogListener(final PagarTicketNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        final PagarTicketNeposActivity activity = this.activity;
        // The card is keyed by the client code as a string plus the parking id, the same pair
        // CardValidationTimer uses to name its preferences.
        CartaoUtil.apagarCartao(activity, String.valueOf(MBFrameworkEstacionamento.getInstance(activity).getCodigoCliente()), MBFrameworkEstacionamento.getInstance(activity).getMBGaragemNepos().getIdEstacionamento());
        activity.carregarCartaoSalvo();
        // The form and the registration wrapper become visible, while the form buttons and the
        // saved-card wrapper are hidden.
        activity.formularioLayout.setVisibility(View.VISIBLE);
        activity.botoesFormularioWrapper.setVisibility(View.GONE);
        activity.cadastrarCartaoWrapper.setVisibility(View.VISIBLE);
        activity.cartaoSalvoWrapper.setVisibility(View.GONE);
        AnalyticsEvent analyticsEvent = AnalyticsTracker.criarEvento(activity, R.string.mb_fb_item_tipo_cartao_de_credito);
        // The label is the ticket number turned into a string by concatenation.
        Analytics.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento), activity.getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), null, "" + activity.ticket.numero, analyticsEvent);
    }
}
