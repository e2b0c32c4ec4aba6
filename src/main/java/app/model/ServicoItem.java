/*
 * Reads a mall service and its contacts from JSON, deriving for each contact an openable url and a
 * drawable id from its type. Entries of contatos that are not objects are skipped, and a missing
 * contatos leaves contacts empty.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** A service of the mall (/api/v1/conf/servicos.json) with its ways of contact. */
public class ServicoItem extends Modelo {

	/** One way to reach the service: tipo "telefone", "email", "whatsapp" or "site". */
	public static class Contato implements java.io.Serializable {
		public String type;
		public String value;
		public String url;
		/** Icon of the contact kind, 0 when unknown. */
		public int iconResId;
	}

	public String title;
	public String description;
	public String location;
	public String imageUrl;
	public ArrayList<Contato> contacts = new ArrayList<Contato>();

	public ServicoItem() {
	}

	public ServicoItem(JSONObject json) {
		title = optStr(json, "titulo");
		description = optStr(json, "descricao");
		location = optStr(json, "localizacao");
		imageUrl = optStr(json, "imagem");
		JSONArray list = array(json, "contatos");
		if (list == null) return;
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item == null) continue;
			Contato contato = new Contato();
			contato.type = str(item, "tipo");
			contato.value = str(item, "valor");
			contato.url = contactUrl(contato.type, contato.value, str(item, "url"));
			contato.iconResId = iconFor(contato.type);
			contacts.add(contato);
		}
	}

	/**
	 * A url sent by the server wins. Otherwise a phone keeps only digits and plus, so "(11)
	 * 3000-1234" gives "tel:1130001234", WhatsApp keeps only digits, and other types return the
	 * raw value.
	 */
	private static String contactUrl(String type, String value, String url) {
		if (!url.isEmpty()) return url;
		if ("telefone".equals(type)) return "tel:" + value.replaceAll("[^0-9+]", "");
		if ("email".equals(type)) return "mailto:" + value;
		if ("whatsapp".equals(type)) return "https://wa.me/" + value.replaceAll("[^0-9]", "");
		return value;
	}

	private static int iconFor(String type) {
		android.content.Context context = app.ui.RalratroApp.getAppContext();
		// Gives 0 when the app context is absent, the type is empty or no ico_servico_<type>
		// drawable exists.
		if (context == null || type.isEmpty()) return 0;
		return context.getResources().getIdentifier("ico_servico_" + type, "drawable", context.getPackageName());
	}
}
