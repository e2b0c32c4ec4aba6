package app.model;

import org.json.JSONObject;

/** A loyalty benefit, listed under its category by /fidelidade/beneficios.json. */
public class Benefit extends Modelo {

	public int id;
	public String titulo;
	public String descricao;
	public String imagem;

	public Benefit() {
	}

	public Benefit(JSONObject json) {
		id = integer(json, "id");
		titulo = str(json, "titulo");
		descricao = optStr(json, "descricao");
		imagem = optStr(json, "imagem");
	}
}
