package app.model;

import org.json.JSONObject;

/** One line of the loyalty statement ("fidelidade.extrato" of the client). */
public class ExtratoFidelidadeItem {

	public String descricao;
	public String data;
	/** Null when the points do not expire. */
	public String dataExpiracao;
	public Double pontos;

	public ExtratoFidelidadeItem(JSONObject json) {
		descricao = Cliente.optText(json, "descricao");
		data = Cliente.text(json, "data");
		dataExpiracao = Cliente.optText(json, "data_expiracao");
		pontos = Cliente.number(json, "pontos");
	}
}
