/*
 * Handles the button that starts checking a simple parking discount. It logs an analytics event
 * for the promotion and ticket the fragment shows, then asks the fragment to begin coupon
 * validation.
 */
package app.parking.ui;

import android.content.Context;
import android.view.View;

import analytics.Analytics;
import br.com.ralratro.frameworkestacionamento.VerPromocaoEstacionamentoFragment;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import analytics.AnalyticsEvent;

public final class ConsultarDescontoClickListener implements View.OnClickListener {
    public final VerPromocaoEstacionamentoFragment promocaoFragment;

    public ConsultarDescontoClickListener(VerPromocaoEstacionamentoFragment promocaoFragment) {
        super();
        this.promocaoFragment = promocaoFragment;
    }

    @Override
    public void onClick(final View v) {
        Context context = promocaoFragment.requireContext();
        // promocao and ticket must be set on the fragment before any click, because both are read
        // here without a null check.
        String idPromocao = String.valueOf(promocaoFragment.promocao.getIdPromocao());
        String codigoTicket = promocaoFragment.ticket.codigo;
        AnalyticsEvent evento = new AnalyticsEvent(context, "consultar_item_iniciado",
                R.string.mb_fb_cat_desconto_estacionamento);
        evento.setItemType(R.string.mb_fb_item_tipo_desconto_simples);
        evento.setItemId(idPromocao);
        // The ticket code is attached to the event only when present, yet the raw code, null or
        // not, is still passed to trackEvent below.
        if (codigoTicket != null) {
            evento.setTicket(codigoTicket);
        }
        Analytics.trackEvent(promocaoFragment.getActivity(),
                promocaoFragment.getString(R.string.mb_ga_promocao),
                promocaoFragment.getString(R.string.mb_ga_consultar_desconto_simples),
                promocaoFragment.promocao.getTitulo(), promocaoFragment.ticket.codigo, null,
                String.valueOf(promocaoFragment.promocao),
                evento);
        // The event is recorded before validation starts, so the attempt is counted whatever its
        // outcome.
        promocaoFragment.iniciarValidacaoCupom();
    }
}
