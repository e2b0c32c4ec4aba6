package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.model.Note;
import br.com.ralratro.mobitsplaza.NotaFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of Note items, held as given; each page is a NotaFragment.
 */
public final class CouponPagerAdapter extends FragmentStatePagerAdapter {
    public List<Note> items;

    public CouponPagerAdapter(FragmentManager fm, ArrayList<Note> itemList) {
        super(fm);
        this.items = itemList;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return NotaFragment.newInstance(this.items.get(position));
    }
}
