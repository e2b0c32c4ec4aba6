package adapters;

import android.app.Activity;

import br.com.ralratro.frameworkestacionamento.modelo.ExtratoLinkcItem;

import java.util.ArrayList;

/**
 * Linkc payments of the statement: ticket and amount, then the payment date.
 */
public class ExtratoLinkcAdapter extends DuasLinhasAdapter<ExtratoLinkcItem> {

    public ExtratoLinkcAdapter(Activity activity, ArrayList<ExtratoLinkcItem> items) {
        super(activity, items, item -> "Ticket " + item.ticket + "  R$ " + item.valor,
                item -> item.dataPagamento != null ? item.dataPagamento : "");
    }
}
