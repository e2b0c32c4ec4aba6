/*
 * Base for list adapters that highlight one row. It keeps the context for resource lookups and
 * offers two helpers: one gives a row the selected drawable and the other a transparent
 * background. Subclasses call one of them in getView so recycled rows are reset.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public abstract class SelectableBaseAdapter extends BaseAdapter {
    public Context context;

    public SelectableBaseAdapter(Context context) {
        this.context = context;
    }

    public final void applySelectedBackground(View view) {
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lista_selector_selecionado));
    }

    public final void applyDefaultBackground(View view) {
        view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
    }
}
