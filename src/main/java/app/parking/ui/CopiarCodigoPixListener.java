/*
 * Handles the copy-code button on the Pix payment screen. It logs an analytics event with the
 * ticket code, promotion id, applied coupon and plate, then puts the Pix code on the clipboard. It
 * then switches the fragment's status area to "processing". It reads the fragment's public fields
 * directly, so it works only after onCreateView has filled them, which is where it is attached.
 */
package app.parking.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import com.google.android.material.snackbar.Snackbar;

public final class CopiarCodigoPixListener implements View.OnClickListener {
    public final PagarTicketPixFragment fragment;

    public CopiarCodigoPixListener(PagarTicketPixFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsEvent event = new AnalyticsEvent(
                fragment.requireContext(),"copiar_item", R.string.mb_fb_cat_estacionamento);
        event.setItemType(R.string.mb_fb_item_tipo_pix);
        // Uses the ticket code, not the number, as the analytics ticket identifier.
        event.setTicket(fragment.ticket.codigo);

        PromocaoEstacionamentoWPS promocao = fragment.ticket.promocao;
        if (promocao != null) {
            event.setItemId(String.valueOf(promocao.getIdPromocao()));
        }
        String idCupom = null;
        // The coupon id stays null when no coupon is applied in the framework singleton.
        if (MBFrameworkEstacionamento.getInstance(fragment.requireContext()).getCupomEstacionamentoWPSAplicado() != null) {
            idCupom = MBFrameworkEstacionamento.getInstance(fragment.requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom();
        }
        event.setCupom(idCupom);
        // setPlaca returns the event, and that returned object is the one sent below.
        AnalyticsEvent eventoCompleto = event.setPlaca(MBFrameworkEstacionamento.getInstance(fragment.requireContext()).getPlaca());

        Analytics.trackEvent(
                fragment.requireContext(),
                fragment.getString(R.string.mb_ga_pagar_estacionamento),
                fragment.getString(R.string.mb_ga_copiar_codigo_pix),
                null,
                "" + fragment.ticket.codigo,
                MBFrameworkEstacionamento.getInstance(fragment.requireContext()).getPlaca(),
                fragment.ticket.promocao != null ? "" + fragment.ticket.promocao : null,
                eventoCompleto
        );

        ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Pix", fragment.codigoPix.getText());
        clipboard.setPrimaryClip(clip);

        // Up to API level S_V2 a snackbar confirms the copy; newer Android versions show their own
        // clipboard confirmation.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2){
            Snackbar.make(fragment.codigoPix, R.string.mb_aviso_codigo_copiado, Snackbar.LENGTH_SHORT).show();
        }

        // Only the display changes to "processing"; status polling runs separately in the
        // fragment's timer.
        fragment.pixIconView.setVisibility(View.GONE);
        fragment.pixProgress.setVisibility(View.VISIBLE);
        fragment.statusView.setText(R.string.mb_processando_pagamento);
        fragment.detalheStatusView.setText(R.string.mb_aguarde_processando_pagamento);
    }
}
