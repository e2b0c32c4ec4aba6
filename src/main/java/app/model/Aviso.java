package app.model;

import org.json.JSONObject;

/** A notice of the loyalty programme ("aviso"). */
public class Aviso extends Modelo {

	public String titulo;
	public String texto;

	public Aviso() {
	}

	public Aviso(JSONObject json) {
		titulo = str(json, "titulo");
		texto = str(json, "texto");
	}
}
