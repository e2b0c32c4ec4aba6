/*
 * Holds one mall's data. The no-argument constructor leaves every field at its Java default. The
 * JSON constructor fills each field from the key of the same name through the Modelo helpers
 * integer and str.
 */
package app.model;

import org.json.JSONObject;

/** A mall of the group (/api/v1/conf/shopping/). */
public class Shopping extends Modelo {

	public int id;
	public String nome;
	public String descricao;
	public String endereco;
	public String telefone;
	public String horario;
	public String imagem;
	public String site;
	/** Contact e-mail of the mall (ShoppingFragment, mallB). */
	public String email;

	public Shopping() {
	}

	public Shopping(JSONObject json) {
		id = integer(json, "id");
		nome = str(json, "nome");
		descricao = str(json, "descricao");
		endereco = str(json, "endereco");
		telefone = str(json, "telefone");
		horario = str(json, "horario");
		imagem = str(json, "imagem");
		site = str(json, "site");
		email = str(json, "email");
	}
}
