package adapters;

import android.app.Activity;

import br.com.ralratro.frameworkestacionamento.modelo.TicketItem;

import java.util.ArrayList;

/**
 * WPS receipts of the statement: ticket number and amount paid, then the payment date.
 */
public class ExtratoAdapter extends DuasLinhasAdapter<TicketItem> {

    public ExtratoAdapter(Activity activity, ArrayList<TicketItem> items) {
        super(activity, items, item -> "Ticket " + item.numeroTicket + "  R$ " + String.format("%.02f", item.valorPago),
                item -> item.dataPagamento != null ? app.util.DateFormatter.formatDateTime(item.dataPagamento) : "");
    }
}
