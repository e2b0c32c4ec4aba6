/*
 * Flattens sections of rows into one ListView position space, where each section contributes a
 * header position followed by its children. Subclasses supply the section and child counts, the
 * child objects and both kinds of view. resolvePosition maps flat positions back to section and
 * child, and getItem, getView, getItemViewType and isEnabled all go through it. Headers are view
 * type 0, are disabled, and have no item.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.session.FlatPosition;

public abstract class SectionListAdapter extends SelectableBaseAdapter {

	public SectionListAdapter(Context context) {
		super(context);
	}

	public abstract int getSectionCount();

	@Override
	public final int getCount() {
		// Example: two sections with 2 and 0 children give 1+2 + 1+0 = 4 positions.
		int count = 0;
		
		for (int i=0, total=getSectionCount(); i < total; i++) {
			count++;
			count += getChildCount(i);
		}
		
		return count;
	}

	public abstract int getChildCount(int section);

	public abstract Object getChild(int section, int position);

	@Override
	public final Object getItem(int position) {
		final FlatPosition flatPosition = resolvePosition(position);
		return flatPosition != null && flatPosition.child != -1 ? 
			getChild(flatPosition.section, flatPosition.child) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getItemViewType(int position) {
		final FlatPosition flatPosition = resolvePosition(position);
		if (flatPosition == null) {
			return -1;
		}
		
		// Headers map to type 0 and children to type 1, matching the two types declared below, so
		// ListView recycles each kind separately.
		return flatPosition.child == -1 ? 0 : flatPosition.child != -1 ? 1 : -1;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	public abstract View getSectionView(int section, View convertView);

	public abstract View getChildView(int section, int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final FlatPosition flatPosition = resolvePosition(position);
		
		if (flatPosition != null) {
			if (flatPosition.child == -1) {
				return getSectionView(flatPosition.section, convertView);
			} else if (flatPosition.child != -1) {
				return getChildView(flatPosition.section, flatPosition.child, convertView);
			}
		}
		
		return null;
	}
	
	// Maps a flat list position to its section and child; a child of -1 marks the section header.
	public final FlatPosition resolvePosition(int position) {
		// Positions past the end return null, and so do negative ones, which never match; each
		// call recounts via getCount and walks the sections, so lookup cost grows with list size.
		if (position >= getCount()) {
			return null;
		}
		
		int flatIndex = 0;

    	for (int i=0, sections=getSectionCount(); i < sections; i++) {

    		if (position == flatIndex) {
    			return new FlatPosition(i);
    		}
    		
    		flatIndex++;
    		
    		final int childCount = getChildCount(i);
    		
    		// With sections of 2 and 0 children, position 3 skips section 0 here (3 is not < 1+2),
    		// flatIndex becomes 3, and section 1's header then matches it.
    		if (position < (flatIndex + childCount)) {
    			for (int j = 0; j < childCount; j++) {
    				if (position == flatIndex) {
    					return new FlatPosition(i, j);
    				}
    				
    				flatIndex++;
    			}
    		} else {
    			flatIndex += childCount;
    		}
    	}
    	
    	return null;
	}
	
	public abstract void onChildClick();

	@Override
	public final boolean isEnabled(int position) {
		final FlatPosition flatPosition = resolvePosition(position);
		if (flatPosition != null) {
			if (flatPosition.child == -1) {
				return false;
			} else if (flatPosition.child != -1) {
				return true;
			}
		}
		
		return super.isEnabled(position);
	}
	
}
