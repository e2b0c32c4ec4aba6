package app.session;

import app.model.Loja;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * A section of the favourite-stores list: the stores whose name starts with the same letter,
 * titled with that letter.
 */
public class FavoriteSection extends app.model.Modelo {

	public String title;
	public ArrayList<Loja> items = new ArrayList<Loja>();

	/** Sorts the stores by name and groups them by initial letter. */
	public static ArrayList<FavoriteSection> criarSecoes(ArrayList<Loja> lojas) {
		ArrayList<FavoriteSection> secoes = new ArrayList<FavoriteSection>();
		if (lojas == null) return secoes;
		ArrayList<Loja> ordenadas = new ArrayList<Loja>(lojas);
		final Collator collator = Collator.getInstance(new Locale("pt", "BR"));
		collator.setStrength(Collator.PRIMARY);
		Collections.sort(ordenadas, new Comparator<Loja>() {
			@Override
			public int compare(Loja a, Loja b) {
				return collator.compare(a.nome == null ? "" : a.nome, b.nome == null ? "" : b.nome);
			}
		});
		FavoriteSection atual = null;
		for (Loja loja : ordenadas) {
			String nome = loja.nome == null ? "" : loja.nome.trim();
			String letra = nome.isEmpty() ? "#" : java.text.Normalizer.normalize(nome.substring(0, 1), java.text.Normalizer.Form.NFD)
					.replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT);
			if (!Character.isLetter(letra.charAt(0))) letra = "#";
			if (atual == null || !atual.title.equals(letra)) {
				atual = new FavoriteSection();
				atual.title = letra;
				secoes.add(atual);
			}
			atual.items.add(loja);
		}
		return secoes;
	}
}
