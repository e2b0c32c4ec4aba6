package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parking ticket as Nepos answers /consulta/estacionamento ("nepos"): the ticket number,
 * entry, amount due and what the payment call needs back (dateTime, parkingCardId).
 */
public class NeposResult extends Modelo {

	public String number;
	public String entryDate;
	public String entryTime;
	/** Amount due, "12.50". */
	public String amount;
	/** How the ticket number was captured (typed or scanned), sent back when paying. */
	public int captureType;
	public String dateTime;
	public String parkingCardId;
	/** The client's stored encrypted card, "" when none (filled from the device). */
	public String encryptedCard = "";
	public ArrayList<String> cardBrands = new ArrayList<String>();

	public NeposResult() {
	}

	public NeposResult(JSONObject json) {
		number = str(json, "numeroCartao");
		entryDate = str(json, "dataEntrada");
		entryTime = str(json, "horaEntrada");
		amount = str(json, "valor");
		dateTime = str(json, "dataHoraValidar");
		parkingCardId = str(json, "idCardEstacionamento");
		JSONArray brands = array(json, "bandeiras");
		if (brands != null) for (int i = 0; i < brands.length(); i++) cardBrands.add(brands.optString(i));
	}
}
