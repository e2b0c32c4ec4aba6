package app.model;

import org.json.JSONObject;

/** A parking stay at a Linkc garage (/permanencias?ticket=): ticket, entry and amount due. */
public class Permanencia extends Modelo {

	public String numero;
	public String dataEntrada;
	/** Amount due, "12.50". */
	public String valor;
	/** Transaction kind the payment must be sent with. */
	public String tipoTransacao;

	public Permanencia() {
	}

	public Permanencia(JSONObject json) {
		numero = str(json, "ticket");
		dataEntrada = str(json, "data_entrada");
		valor = str(json, "valor");
		tipoTransacao = str(json, "tipo_transacao");
	}
}
