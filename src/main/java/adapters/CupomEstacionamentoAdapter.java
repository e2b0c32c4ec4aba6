package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;

import java.util.ArrayList;

/**
 * Parking coupons: title, then the "details" line; a tap on the details line goes to verDetalhesListener with the coupon as the view tag.
 */
public class CupomEstacionamentoAdapter extends DuasLinhasAdapter<MBCupomEstacionamentoWPS> {
    public View.OnClickListener verDetalhesListener;

    public CupomEstacionamentoAdapter(Activity activity, ArrayList<MBCupomEstacionamentoWPS> items) {
        super(activity, items, MBCupomEstacionamentoWPS::getTitulo,
                item -> item.getDescricao() != null ? item.getDescricao() : "");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView detalhes = view.findViewById(android.R.id.text2);
        detalhes.setTag(items.get(position));
        detalhes.setOnClickListener(verDetalhesListener);
        return view;
    }
}
