package br.com.ralratro.mobitsplaza.componente;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Horizontal layout of the loyalty modality carousels. The carousel scrolls only sideways, so a
 * vertical drag goes on to the screen around it.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

	public CustomLinearLayoutManager() {
		// LinearLayoutManager does not use the context; orientation and direction are all it needs.
		super(null, HORIZONTAL, false);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
