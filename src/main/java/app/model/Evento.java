package app.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * An event at the mall ("evento"). dataInicio/dataFim are the server's dates as sent
 * (yyyy-MM-dd, "" when not set); the screens format them.
 */
public class Evento extends Modelo {

	public int id;
	/** Key of the event in deep links ("ccv"). */
	public String chave;
	public String titulo;
	public String descricao;
	public String imagem;
	public String dataInicio;
	public String dataFim;

	public Evento() {
	}

	public Evento(JSONObject json) {
		id = integer(json, "id");
		chave = optStr(json, "chave");
		titulo = str(json, "titulo");
		descricao = optStr(json, "descricao");
		imagem = str(json, "imagem");
		dataInicio = str(json, "data_inicio");
		dataFim = str(json, "data_fim");
	}

	/** "dd/MM/yyyy", "dd/MM/yyyy a dd/MM/yyyy" or "" following the dates the event has. */
	public String getDateLabel() {
		String inicio = day(dataInicio);
		String fim = day(dataFim);
		if (inicio.isEmpty()) return fim;
		if (fim.isEmpty() || fim.equals(inicio)) return inicio;
		return inicio + " a " + fim;
	}

	/** "?" when the event has a single date (no start, or start and end on the same day), so the
	 * screens show one date; "periodo" when it runs from a start to an end date. */
	public String getTipoData() {
		String inicio = day(dataInicio);
		String fim = day(dataFim);
		if (inicio.isEmpty() || fim.isEmpty() || inicio.equals(fim)) return "?";
		return "periodo";
	}

	static String day(String value) {
		if (value == null) return "";
		if (value.isEmpty() || value.matches("\\d{2}/\\d{2}/\\d{4}")) return value;
		return formatDate(Cliente.parseDate(value), "dd/MM/yyyy");
	}
}
