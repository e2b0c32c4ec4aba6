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
				return collator.compare(a.nome == null ? "" : a.nome.trim(), b.nome == null ? "" : b.nome.trim());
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

	/** Title of the sections of stores without a floor or a segment (they come last). */
	public static final String OUTROS = "Outros";

	/**
	 * Groups the stores by their first floor (sections in the floors' id order, titled with the
	 * floor's name), each section sorted by name.
	 */
	public static ArrayList<FavoriteSection> criarSecoesPorPiso(ArrayList<Loja> lojas) {
		java.util.TreeMap<Integer, FavoriteSection> porPiso = new java.util.TreeMap<Integer, FavoriteSection>();
		for (FavoriteSection letra : criarSecoes(lojas)) {
			for (Loja loja : letra.items) {
				boolean temPiso = loja.pisos != null && !loja.pisos.isEmpty() && loja.pisos.get(0).nome != null
						&& !loja.pisos.get(0).nome.isEmpty();
				int chave = temPiso ? loja.pisos.get(0).id : Integer.MAX_VALUE;
				FavoriteSection secao = porPiso.get(chave);
				if (secao == null) {
					secao = new FavoriteSection();
					secao.title = temPiso ? loja.pisos.get(0).nome : OUTROS;
					porPiso.put(chave, secao);
				}
				secao.items.add(loja);
			}
		}
		return new ArrayList<FavoriteSection>(porPiso.values());
	}

	/** Groups the stores by segment (sections in alphabetical order), each sorted by name. */
	public static ArrayList<FavoriteSection> criarSecoesPorSegmento(ArrayList<Loja> lojas) {
		final Collator collator = Collator.getInstance(new Locale("pt", "BR"));
		collator.setStrength(Collator.PRIMARY);
		java.util.TreeMap<String, FavoriteSection> porSegmento = new java.util.TreeMap<String, FavoriteSection>(new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				if (a.equals(b)) return 0;
				if (a.isEmpty()) return 1;
				if (b.isEmpty()) return -1;
				int c = collator.compare(a, b);
				return c != 0 ? c : a.compareTo(b);
			}
		});
		for (FavoriteSection letra : criarSecoes(lojas)) {
			for (Loja loja : letra.items) {
				String segmento = loja.segmento == null ? "" : loja.segmento.trim();
				FavoriteSection secao = porSegmento.get(segmento);
				if (secao == null) {
					secao = new FavoriteSection();
					secao.title = segmento.isEmpty() ? OUTROS : segmento;
					porSegmento.put(segmento, secao);
				}
				secao.items.add(loja);
			}
		}
		return new ArrayList<FavoriteSection>(porSegmento.values());
	}
}
