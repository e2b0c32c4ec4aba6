/*
 * Reads a film from its JSON object with the Modelo readers and builds its genre-and-rating label;
 * Espetaculo reuses that label by copying its genero and classificacao into a bare Filme.
 */
package app.model;

import android.content.Context;

import org.json.JSONObject;

/** A film showing at the mall's cinema ("filme"). */
public class Filme extends Modelo {

	public int id;
	/** Key of the film in deep links ("ccv"). */
	public String chave;
	public String nome;
	public String nomeOriginal;
	public String sinopse;
	public String imagem;
	public String genero;
	public String classificacao;
	public String pais;
	public String horarios;
	public String elenco;
	public String direcao;
	public int duracao;
	public String idTrailer;
	public String urlSite;
	public String urlCompartilhamento;

	public Filme() {
	}

	public Filme(JSONObject json) {
		id = integer(json, "id");
		chave = optStr(json, "chave");
		nome = str(json, "nome");
		nomeOriginal = str(json, "nome_original");
		sinopse = str(json, "sinopse");
		imagem = str(json, "imagem");
		genero = str(json, "genero");
		classificacao = str(json, "classificacao");
		pais = str(json, "pais");
		horarios = str(json, "horarios");
		elenco = str(json, "elenco");
		direcao = str(json, "direcao");
		duracao = integer(json, "duracao");
		idTrailer = str(json, "id_trailer");
		urlSite = str(json, "url_site");
		urlCompartilhamento = str(json, "url_compartilhamento");
	}

	/** "Genre - rating" (rating "L" shows as the free-for-all text), either part may be absent. */
	public String getGeneroClassificacao(Context context) {
		String rating = classificacao;
		if ("L".equalsIgnoreCase(rating)) {
			// The free-for-all text is looked up by name at run time; when no classificacao_livre
			// string exists the id is 0 and the raw "L" stays.
			int res = context.getResources().getIdentifier("classificacao_livre", "string", context.getPackageName());
			if (res != 0) rating = context.getString(res);
		} else if (!rating.isEmpty()) {
			rating = rating + " anos";
		}
		// Example: genero "Drama" with classificacao "14" gives "Drama - 14 anos"; an empty genero
		// gives just the rating.
		if (genero.isEmpty()) return rating;
		if (rating.isEmpty()) return genero;
		return genero + " - " + rating;
	}
}
