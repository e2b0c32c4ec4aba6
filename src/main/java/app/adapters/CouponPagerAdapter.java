package app.adapters;

import model.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of Note items, held as given.
 */
public final class CouponPagerAdapter extends androidx.fragment.app.b0_2 {
    public List<Note> items;

    public CouponPagerAdapter(androidx.fragment.app.w_2 fm, ArrayList<Note> itemList) {
        super(fm);
        this.items = itemList;
    }

    @Override
    public final int c() {
        return this.items.size();
    }
}
