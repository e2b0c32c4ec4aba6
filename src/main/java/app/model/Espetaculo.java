package app.model;

import java.util.Date;

import org.json.JSONObject;

/** A show (theatre etc.) at the mall ("espetaculo"). */
public class Espetaculo extends Modelo {

	public int id;
	/** Key of the show in deep links ("ccv"). */
	public String chave;
	public String nome;
	public String sinopse;
	public String imagem;
	public String genero;
	public String classificacao;
	public Date dataInicio;
	public Date dataFim;
	/** Site of the show and its share link, as for films (EspetaculoFragment). */
	public String urlSite;
	public String urlCompartilhamento;

	public Espetaculo() {
	}

	public Espetaculo(JSONObject json) {
		id = integer(json, "id");
		chave = optStr(json, "chave");
		nome = str(json, "nome");
		sinopse = str(json, "sinopse");
		imagem = str(json, "imagem");
		genero = str(json, "genero");
		classificacao = str(json, "classificacao");
		dataInicio = date(json, "data_inicio");
		dataFim = date(json, "data_fim");
		urlSite = optStr(json, "url_site");
		urlCompartilhamento = optStr(json, "url_compartilhamento");
	}

	/** Same text as {@link Filme#getGeneroClassificacao}. */
	public String getGeneroClassificacao(android.content.Context context) {
		Filme f = new Filme();
		f.genero = genero;
		f.classificacao = classificacao;
		return f.getGeneroClassificacao(context);
	}
}
