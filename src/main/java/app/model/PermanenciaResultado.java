package app.model;

import org.json.JSONObject;

/** The receipt of a Linkc parking payment (/permanencia_pagamentos). */
public class PermanenciaResultado extends Modelo {

	public String ticketNumber = "";
	public String amountPaid = "0";
	public String entryDate = "";
	public String exitDate = "";
	public String paymentDate = "";
	public String rps = "";
	/** CPF/CNPJ the receipt is issued to (typed by the client). */
	public String documento = "";
	/** Card token, kept on the device when the client asks to store the card. */
	public String cartaoCriptografado = "";
	public boolean success;

	/** Reads the "permanencia_pagamento" object of the reply. */
	public void parseJson(JSONObject json) {
		JSONObject payment = obj(json, "permanencia_pagamento");
		if (payment == null) return;
		ticketNumber = str(payment, "ticket");
		String paid = str(payment, "valor_pago");
		if (!paid.isEmpty()) amountPaid = paid;
		entryDate = str(payment, "data_entrada");
		exitDate = str(payment, "data_saida");
		paymentDate = str(payment, "data_pagamento");
		rps = str(payment, "rps");
		String document = str(payment, "documento");
		if (!document.isEmpty()) documento = document;
		cartaoCriptografado = str(payment, "cartao_credito_token");
	}
}
