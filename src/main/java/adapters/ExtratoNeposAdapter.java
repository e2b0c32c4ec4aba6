package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.ralratro.frameworkestacionamento.modelo.ReciboNeposData;

import java.util.ArrayList;

/**
 * Nepos receipts of the statement: ticket and amount paid, then the payment date.
 */
public class ExtratoNeposAdapter extends BaseAdapter {
    public final Activity activity;
    public final ArrayList<ReciboNeposData> items;

    public ExtratoNeposAdapter(Activity activity, ArrayList<ReciboNeposData> items) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        ReciboNeposData item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText("Ticket " + item.numeroTicket + "  R$ " + String.format("%.02f", item.valorPago));
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.dataPagamento != null ? item.dataPagamento : "");
        return view;
    }
}
