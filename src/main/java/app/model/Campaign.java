/*
 * Holds a coupon campaign read from its JSON object, including its store.
 */
package app.model;

import org.json.JSONObject;

/** A coupon campaign ("campanha"). */
public class Campaign extends Modelo {

	public int id;
	public String nome;
	public String imagem;
	public Loja loja;

	public Campaign() {
	}

	public Campaign(JSONObject json) {
		id = integer(json, "id");
		nome = optStr(json, "nome");
		imagem = optStr(json, "imagem");
		JSONObject store = obj(json, "loja");
		// loja stays null when obj returns no store object.
		if (store != null) loja = new Loja(store);
	}
}
