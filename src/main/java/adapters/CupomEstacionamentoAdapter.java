package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;

import java.util.ArrayList;

/**
 * Parking coupons: title, then the "details" line; a tap on the details line goes to verDetalhesListener with the coupon as the view tag.
 */
public class CupomEstacionamentoAdapter extends BaseAdapter {
    public final Activity activity;
    public final ArrayList<MBCupomEstacionamentoWPS> items;
    public View.OnClickListener verDetalhesListener;

    public CupomEstacionamentoAdapter(Activity activity, ArrayList<MBCupomEstacionamentoWPS> items) {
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
        MBCupomEstacionamentoWPS item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitulo());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getDescricao() != null ? item.getDescricao() : "");
        TextView detalhes = view.findViewById(android.R.id.text2);
        detalhes.setTag(item);
        detalhes.setOnClickListener(verDetalhesListener);
        return view;
    }
}
