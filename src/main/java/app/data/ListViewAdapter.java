/*
 * Presents a BackingList as a list whose get builds a new ListIterator2 from the backing list and
 * the requested index.
 */
package app.data;

public final class ListViewAdapter extends AbstractListView {
    public final BackingList backing;

    public ListViewAdapter(BackingList backingList) {
        super(backingList);
        this.backing = backingList;
    }

    @Override
    public final Object get(int index) {
        return new ListIterator2(this.backing, index);
    }
}
