/*
 * Handles the reply to a lookup that returns a list of TicketItem while a ticket is being paid in
 * PagarTicketWPSActivity, and warns when a Pix payment for that ticket is still pending. Both
 * callbacks first close the activity's progress dialog. On success it looks for an item whose
 * number equals the current ticket code and whose status is "PENDING". A match shows a yes/no
 * dialog, kept in activity.alertDialog, whose yes branch resumes that payment through
 * activity.prosseguirPagamento. A non-empty list with no match, or any error, shows
 * activity.showErrorDialog with the ticket code given at construction.
 */
package app.parking.ui;

import android.content.DialogInterface;

import analytics.Analytics;
import app.requests.ConexaoListener;
import app.requests.TaskResult;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import androidx.appcompat.app.AlertDialog;
import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketState;
import br.com.ralratro.frameworkestacionamento.modelo.PaymentRequest;
import br.com.ralratro.frameworkestacionamento.modelo.TicketItem;
import analytics.AnalyticsTracker;
import analytics.AnalyticsEvent;

import java.util.ArrayList;

public final class PixPendenteCallback implements ConexaoListener {
    /**
     * The activity whose progressDialog, alertDialog and estadoTicket this callback reads and
     * changes.
     */
    public final PagarTicketWPSActivity activity;
    /**
     * Only passed on to showErrorDialog; the matching below uses activity.estadoTicket.codigo
     * instead.
     */
    public final String ticketCode;

    public PixPendenteCallback(PagarTicketWPSActivity activity, String ticketCode) {
        super();
        this.activity = activity;
        this.ticketCode = ticketCode;
    }

    @Override
    public void onSucesso(TaskResult resultado) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // resultado.data must be an ArrayList of TicketItem. The cast is unchecked, so a wrong
        // element type fails only when an item is read.
        ArrayList<TicketItem> ticketsFuturos = (ArrayList<TicketItem>) resultado.data;

        // An empty list only closes the progress dialog: neither the warning nor the error dialog
        // appears.
        if (!ticketsFuturos.isEmpty()) {
            for (TicketItem item: ticketsFuturos) {
                // Both the number and the exact uppercase status must match, so "pending", or a
                // pending item for another ticket, is passed over.
                if (item.numeroTicket.equals(activity.estadoTicket.codigo) && item.status.equals("PENDING")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.mb_atencao);
                    builder.setMessage(R.string.mb_aviso_pagamento_pix_pendente);
                    // Not cancelable, so the user has to choose yes or no.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.mb_sim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This is the same object as activity.estadoTicket, not a copy, so the
                            // promotion and discount are cleared on the activity's own ticket
                            // state. For example, a pending item with valor 15.00 leaves
                            // valorTicket and valorTotal at 15.00, with valorDesconto and
                            // quantidadeDescontos at 0.
                            ParkingTicketState estadoTicketSemPromocao = activity.estadoTicket;
                            estadoTicketSemPromocao.promocao = null;
                            estadoTicketSemPromocao.valorDesconto = 0;
                            estadoTicketSemPromocao.quantidadeDescontos = 0;
                            estadoTicketSemPromocao.valorTicket = item.valor;
                            estadoTicketSemPromocao.valorTotal = item.valor;
                            // The applied coupon is cleared as well, so the pending payment goes
                            // ahead with no discount attached.
                            MBFrameworkEstacionamento.getInstance(activity).setCupomEstacionamentoWPSAplicado(null);
                            // Built from the pending item: its code as the transaction id, its
                            // description and status, plus the ticket state stripped above.
                            PaymentRequest pagamentoPendente = new PaymentRequest();
                            pagamentoPendente.idTransacao = item.codigoItem;
                            pagamentoPendente.descricao = item.descricao;
                            pagamentoPendente.status = item.status;
                            pagamentoPendente.ticket = estadoTicketSemPromocao;

                            // The ticket state was already changed above, so the promotion read
                            // here is null and no promotion id or label is sent. The final true
                            // sets this event apart from the no branch, which passes false.
                            AnalyticsEvent evento = AnalyticsTracker.criarEventoPagamento(
                                    R.string.mb_fb_item_tipo_prosseguir_pagamento_pix_pendente, activity,
                                    activity.estadoTicket.codigo,
                                    (activity.estadoTicket.promocao != null ? String.valueOf(
                                            activity.estadoTicket.promocao.getIdPromocao()) : null),
                                    (MBFrameworkEstacionamento.getInstance(activity).
                                            getCupomEstacionamentoWPSAplicado() != null ?
                                            MBFrameworkEstacionamento.getInstance(activity).
                                                    getCupomEstacionamentoWPSAplicado().getIdCupom() : null),
                                    MBFrameworkEstacionamento.getInstance(activity).getPlaca(), true);

                            Analytics.trackEvent(activity,
                                    activity.getString(R.string.mb_ga_pagar_estacionamento),
                                    activity.getString(R.string.mb_ga_escolher_opcao_prosseguir_pix_pendente),
                                    null, "" + activity.estadoTicket.codigo,
                                    MBFrameworkEstacionamento.getInstance(activity).getPlaca(),
                                    (activity.estadoTicket.promocao != null
                                            ? String.valueOf(activity.estadoTicket.promocao)
                                            : null),
                                    evento);

                            activity.prosseguirPagamento(pagamentoPendente);
                        }
                    });
                    builder.setNegativeButton(R.string.mb_nao, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The same event as the yes branch but with false. Here the ticket
                            // state is untouched, so any promotion still present is reported.
                            AnalyticsEvent evento = AnalyticsTracker.criarEventoPagamento(
                                    R.string.mb_fb_item_tipo_prosseguir_pagamento_pix_pendente, activity,
                                    activity.estadoTicket.codigo,
                                    (activity.estadoTicket.promocao != null ? String.valueOf(
                                            activity.estadoTicket.promocao.getIdPromocao()) : null),
                                    (MBFrameworkEstacionamento.getInstance(activity).
                                            getCupomEstacionamentoWPSAplicado() != null ?
                                            MBFrameworkEstacionamento.getInstance(activity).
                                                    getCupomEstacionamentoWPSAplicado().getIdCupom() : null),
                                    MBFrameworkEstacionamento.getInstance(activity).getPlaca(), false);

                            Analytics.trackEvent(activity,
                                    activity.getString(R.string.mb_ga_pagar_estacionamento),
                                    activity.getString(R.string.mb_ga_escolher_opcao_nao_prosseguir_pix_pendente),
                                    null, "" + activity.estadoTicket.codigo,
                                    MBFrameworkEstacionamento.getInstance(activity).getPlaca(),
                                    (activity.estadoTicket.promocao != null
                                            ? String.valueOf(activity.estadoTicket.promocao)
                                            : null),
                                    evento);

                            // Nothing else follows, so the ticket state and the payment flow stay
                            // as they were.
                            activity.alertDialog.dismiss();
                        }
                    });
                    // Kept on the activity so the no button can dismiss it through that field.
                    activity.alertDialog = builder.create();
                    activity.alertDialog.show();

                    // Returning after the first match shows at most one warning and skips the
                    // error dialog.
                    return;
                }
            }

            // Reached only when the list is non-empty and no item matched.
            activity.showErrorDialog(activity, ticketCode);
        }
    }

    @Override
    public void onErro(TaskResult resultado) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // A failed lookup shows the same error dialog as a list with no pending match.
        activity.showErrorDialog(activity, ticketCode);
    }
}
