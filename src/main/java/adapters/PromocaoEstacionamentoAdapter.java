package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;

import java.util.ArrayList;

/**
 * WPS parking discounts: title, then description.
 */
public class PromocaoEstacionamentoAdapter extends BaseAdapter {
    public final Activity activity;
    public final ArrayList<PromocaoEstacionamentoWPS> items;

    public PromocaoEstacionamentoAdapter(Activity activity, ArrayList<PromocaoEstacionamentoWPS> items) {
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
        PromocaoEstacionamentoWPS item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitulo());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getDescricao() != null ? item.getDescricao() : "");
        return view;
    }
}
