package adapters;

import android.app.Activity;

import br.com.ralratro.frameworkestacionamento.modelo.ReciboNeposData;

import java.util.ArrayList;

/**
 * Nepos receipts of the statement: ticket and amount paid, then the payment date.
 */
public class ExtratoNeposAdapter extends DuasLinhasAdapter<ReciboNeposData> {

    public ExtratoNeposAdapter(Activity activity, ArrayList<ReciboNeposData> items) {
        super(activity, items, item -> "Ticket " + item.numeroTicket + "  R$ " + String.format("%.02f", item.valorPago),
                item -> item.dataPagamento != null ? item.dataPagamento : "");
    }
}
