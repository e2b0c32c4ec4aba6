/*
 * Reads a store's product offer from JSON. preco stays null when no price is sent, fotos keeps
 * each array entry as text in array order, and a nested loja object becomes a Loja.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** A product offer of a store ("oferta"). tipo "browser" opens url outside the app. */
public class Oferta extends Modelo {

	public int id;
	public String nome;
	public String nomeProduto;
	public String descricao;
	public Double preco;
	public String url;
	public String tipo;
	public String textoBotao;
	public ArrayList<String> fotos = new ArrayList<String>();
	public Loja loja;

	public Oferta() {
	}

	public Oferta(JSONObject json) {
		id = integer(json, "id");
		nome = str(json, "nome");
		nomeProduto = str(json, "nome_produto");
		descricao = optStr(json, "descricao");
		preco = number(json, "preco");
		url = optStr(json, "url");
		tipo = str(json, "tipo");
		textoBotao = optStr(json, "texto_botao");
		JSONArray photos = array(json, "fotos");
		if (photos != null) for (int i = 0; i < photos.length(); i++) fotos.add(photos.optString(i));
		JSONObject store = obj(json, "loja");
		if (store != null) loja = new Loja(store);
	}

	/**
	 * Returns the list itself, so callers share it with this offer.
	 */
	public ArrayList<String> getFotos() {
		return fotos;
	}
}
