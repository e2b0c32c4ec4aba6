package app.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A floor of the mall map ("piso"): its bounds for the map, its stores and points of interest.
 */
public class Floor extends Modelo {

	public int id;
	public String nome;
	public boolean principal;
	/** Map (indoor map code) drawn for this floor. */
	public String codigoMapa;
	public double latitudeCentro;
	public double longitudeCentro;
	public double latitudeSudoeste;
	public double longitudeSudoeste;
	public double latitudeNordeste;
	public double longitudeNordeste;
	public ArrayList<Loja> lojas;
	public ArrayList<PointOfInterest> pontosDeInteresse;

	public Floor() {
	}

	public Floor(JSONObject json) {
		id = integer(json, "id");
		nome = str(json, "nome");
		principal = bool(json, "principal");
		codigoMapa = str(json, "codigo_mapa");
		latitudeCentro = value(json, "latitude_centro");
		longitudeCentro = value(json, "longitude_centro");
		latitudeSudoeste = value(json, "latitude_sudoeste");
		longitudeSudoeste = value(json, "longitude_sudoeste");
		latitudeNordeste = value(json, "latitude_nordeste");
		longitudeNordeste = value(json, "longitude_nordeste");
	}

	private static double value(JSONObject json, String key) {
		Double number = number(json, key);
		return number == null ? 0 : number;
	}
}
