/*
 * Dialog item handler for the store list's sort choice. The clicked position picks a value from
 * ids, which becomes the activity's ordenacao. That value is then applied together with the
 * current search text.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.widget.SearchView;

import br.com.ralratro.mobitsplaza.ListarLojasActivity;

public final class LojasFilterClickListener implements DialogInterface.OnClickListener {

    public final int[] ids;
    public final ListarLojasActivity activity;

    public LojasFilterClickListener(ListarLojasActivity activity, int[] ids) {
        this.activity = activity;
        this.ids = ids;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ListarLojasActivity lojas = activity;
        // which is the clicked item's position, so ids needs one entry per item. For example,
        // which 1 with ids {3, 7} selects 7.
        int novaOrdenacao = ids[which];
        lojas.ordenacao = novaOrdenacao;
        SearchView search = lojas.searchView;
        // Without a searchView the query passed on is null, not an empty string.
        String search_query = search != null ? search.getQuery().toString() : null;
        lojas.applyOrdenacao(novaOrdenacao, search_query);
    }
}
