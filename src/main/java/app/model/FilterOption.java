package app.model;

import java.util.Comparator;

import app.util.ResourceHelper;

/** An entry of the map filter list; sorted by name. */
public class FilterOption extends Modelo implements Comparator<FilterOption> {

	public String nome;
	public boolean selecionado = true;
	/** Index of the icon/label of this kind of place (0 = none). */
	public int resId;

	public FilterOption() {
	}

	public FilterOption(String nome) {
		this.nome = nome;
		this.resId = ResourceHelper.type(nome);
	}

	@Override
	public int compare(FilterOption a, FilterOption b) {
		String x = a.nome == null ? "" : a.nome;
		String y = b.nome == null ? "" : b.nome;
		return x.compareToIgnoreCase(y);
	}
}
