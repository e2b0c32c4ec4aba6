/*
 * Handles the button for sending a fiscal receipt for a parking promotion. It logs an
 * "enviar_item" analytics event with the promotion id and ticket code, then opens the fragment's
 * code reader.
 */
package app.parking.ui;

import android.content.Context;
import android.view.View;

import analytics.Analytics;
import br.com.ralratro.frameworkestacionamento.VerPromocaoEstacionamentoFragment;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import analytics.AnalyticsEvent;

public final class EnviarCupomClickListener implements View.OnClickListener {
    public final VerPromocaoEstacionamentoFragment promocaoFragment;

    public EnviarCupomClickListener(VerPromocaoEstacionamentoFragment promocaoFragment) {
        super();
        this.promocaoFragment = promocaoFragment;
    }

    @Override
    public void onClick(final View v) {
        Context context = promocaoFragment.requireContext();
        String idPromocao = String.valueOf(promocaoFragment.promocao.getIdPromocao());
        String codigoTicket = promocaoFragment.ticket.codigo;
        AnalyticsEvent evento = new AnalyticsEvent(context, "enviar_item",
                R.string.mb_fb_cat_desconto_estacionamento);
        evento.setItemType(R.string.mb_fb_item_tipo_nota_fiscal);
        evento.setItemId(idPromocao);
        // Unlike the discount-check listener, the ticket code is set on the event without a null
        // check.
        evento.setTicket(codigoTicket);
        Analytics.trackEvent(promocaoFragment.getActivity(),
                promocaoFragment.getString(R.string.mb_ga_promocao),
                promocaoFragment.getString(R.string.mb_ga_enviar_cupom_fiscal),
                promocaoFragment.promocao.getTitulo(), promocaoFragment.ticket.codigo, null,
                String.valueOf(promocaoFragment.promocao),
                evento);
        // Analytics are recorded before the reader opens, so the click is counted even if the scan
        // is abandoned.
        promocaoFragment.abrirLeitorCodigo();
    }
}
