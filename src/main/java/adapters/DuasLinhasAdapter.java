/*
 * Binds a list of items to Android's two-line row layout. getCount and getItem read the items
 * list. getView fills text1 and text2 by applying the two functions given at construction to the
 * item at that position.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Rows of two lines (android's simple_list_item_2) over a list of items; each subclass says what
 * the first and the second line of an item show.
 */
public class DuasLinhasAdapter<T> extends BaseAdapter {
    public final Activity activity;
    public final ArrayList<T> items;
    private final Function<T, String> linha1;
    private final Function<T, String> linha2;

    public DuasLinhasAdapter(Activity activity, ArrayList<T> items, Function<T, String> linha1, Function<T, String> linha2) {
        this.activity = activity;
        // A null list becomes an empty one. A given list is kept as passed, so later changes by
        // the caller show once the adapter is notified.
        this.items = items != null ? items : new ArrayList<>();
        this.linha1 = linha1;
        this.linha2 = linha2;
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
        // The id is the position itself, so ids do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is used as it is, so it must already be a simple_list_item_2 row with
        // text1 and text2.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        T item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(linha1.apply(item));
        ((TextView) view.findViewById(android.R.id.text2)).setText(linha2.apply(item));
        return view;
    }
}
