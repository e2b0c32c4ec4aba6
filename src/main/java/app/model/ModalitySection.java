package app.model;

import java.util.ArrayList;

/** A titled group of search results. */
public class ModalitySection extends Modelo {

	public String title;
	public ArrayList<ItemBusca> items = new ArrayList<ItemBusca>();
}
