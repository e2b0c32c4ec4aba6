package app.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A store of the mall, as sent under "loja" (also kept in the local table "lojas").
 */
public class Loja extends Modelo {

	/** Highlight shown on a store row (e.g. "novidade"). */
	public static class Selo implements java.io.Serializable {
		public boolean enabled;
		public String texto;
	}

	public int id;
	public String nome;
	public String descricao;
	/** The mall area (section) the store belongs to. */
	public String area;
	/** True for a food-court store or restaurant. */
	public boolean alimentacao;
	public boolean ativa = true;
	public String imagem;
	public String telefone;
	public String email;
	public String site;
	public String whatsapp;
	public String luc;
	/** The store's segment (e.g. "Moda"): the list's "by category" order groups by it. */
	public String segmento;
	public String idReservaMesa;
	public String urlVitrine;
	public boolean temVitrine;
	public boolean temCardapio;
	public boolean temPromocao;
	public boolean temCupom;
	public Selo badge;
	public float posicaoX;
	public float posicaoY;
	public float latitude;
	public float longitude;
	/** The floor the store is drawn on and that floor's map url. */
	public int idPiso;
	public String urlPiso;
	public ArrayList<Floor> pisos;

	public Loja() {
	}

	public Loja(JSONObject json) {
		id = integer(json, "id");
		nome = str(json, "nome");
		descricao = optStr(json, "descricao");
		area = str(json, "area");
		alimentacao = bool(json, "alimentacao");
		if (json != null && json.has("ativa")) ativa = bool(json, "ativa");
		imagem = str(json, "imagem");
		telefone = str(json, "telefone");
		email = str(json, "email");
		site = str(json, "site");
		whatsapp = str(json, "whatsapp");
		luc = str(json, "luc");
		segmento = str(json, "segmento");
		idReservaMesa = optStr(json, "id_reserva_mesa");
		urlVitrine = optStr(json, "url_vitrine");
		temVitrine = bool(json, "vitrine");
		temCardapio = bool(json, "cardapio");
		temPromocao = bool(json, "promocao");
		temCupom = bool(json, "cupom");
		JSONObject selo = obj(json, "selo");
		if (selo != null) {
			badge = new Selo();
			badge.enabled = bool(selo, "ativo");
			badge.texto = str(selo, "texto");
		}
		posicaoX = (float) integerOrDouble(json, "posicao_x");
		posicaoY = (float) integerOrDouble(json, "posicao_y");
		// the floors the store is on ({"piso": {...}} each); the first one places it in the lists
		org.json.JSONArray floors = array(json, "pisos");
		if (floors != null) {
			pisos = new ArrayList<Floor>();
			for (int i = 0; i < floors.length(); i++) {
				JSONObject floor = floors.optJSONObject(i);
				if (floor == null) continue;
				JSONObject piso = floor.has("piso") ? floor.optJSONObject("piso") : floor;
				if (piso == null) continue;
				pisos.add(new Floor(piso));
				// the store's place on the map: the first floor that has one (as StoreRequest reads it)
				JSONObject lugar = obj(piso, "geolocalizacao");
				if (lugar != null && latitude == 0 && longitude == 0) {
					latitude = (float) integerOrDouble(lugar, "latitude");
					longitude = (float) integerOrDouble(lugar, "longitude");
					idPiso = integer(piso, "id");
				}
			}
			if (!pisos.isEmpty() && idPiso == 0) idPiso = pisos.get(0).id;
		}
		JSONObject geo = obj(json, "geolocalizacao");
		if (geo != null) {
			latitude = (float) integerOrDouble(geo, "latitude");
			longitude = (float) integerOrDouble(geo, "longitude");
		}
	}

	public String getSite() {
		return site;
	}

	public String getWhatsapp() {
		return whatsapp;
	}

	private static double integerOrDouble(JSONObject json, String key) {
		Double value = number(json, key);
		return value == null ? 0 : value;
	}
}
