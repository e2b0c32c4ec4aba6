/*
 * Page listener that keeps the coupon pager within its adapter's pages. onPageSelected steps back
 * one page when the selected position is past the last index, so with 3 pages a selection of 3
 * moves to 2. onPageScrolled snaps back to the last page once a drag past it begins.
 */
package br.com.ralratro.mobitsplaza;

import androidx.viewpager.widget.ViewPager;

public final class ListarCuponsPageChangeListener implements ViewPager.OnPageChangeListener {
	public final ListarCuponsActivity activity;

	public ListarCuponsPageChangeListener(ListarCuponsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the pager from settling past the last page
		if (position > activity.pagerAdapter.getCount() - 1) activity.viewPager.setCurrentItem(position - 1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (position == activity.pagerAdapter.getCount() - 1 && positionOffsetPixels > 0) {
			activity.viewPager.setCurrentItem(position);
		}
	}
}
