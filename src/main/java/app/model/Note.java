package app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A purchase receipt the client sent to the loyalty programme ("recibo"). It is approved,
 * rejected (not approved, dataAvaliacao set, with motivo) or pending. Dates are shown as
 * dd/MM/yyyy HH:mm.
 */
public class Note extends Modelo {

	public int id;
	public boolean aprovada;
	public String dataEnvio;
	/** Null while the receipt waits for evaluation. */
	public String dataAvaliacao;
	public String motivo;
	/** Address of the NFC-e (from its QR code); "" for a photographed receipt. */
	public String urlNfce;
	public String caminhoImagem;
	public String loja;
	public String valor;
	public String dataCompra;
	public String horaCompra;
	public String chaveAcesso;
	public String numeroNota;

	public Note() {
	}

	/** @throws ParseException when a date the server sent cannot be read */
	public Note(JSONObject json) throws ParseException {
		id = integer(json, "id");
		aprovada = bool(json, "aprovada");
		dataEnvio = display(str(json, "enviado_em"));
		String avaliada = str(json, "avaliada_em");
		dataAvaliacao = avaliada.isEmpty() ? null : display(avaliada);
		motivo = str(json, "motivo_reprovacao");
		urlNfce = str(json, "url_nfe");
		caminhoImagem = str(json, "imagem");
		loja = str(json, "loja");
		valor = str(json, "valor");
		dataCompra = str(json, "data_compra");
		horaCompra = str(json, "hora_compra");
		chaveAcesso = str(json, "chave_acesso");
		numeroNota = str(json, "numero_nota");
	}

	private static String display(String value) throws ParseException {
		if (value.isEmpty()) return "";
		Date date = Cliente.parseDate(value);
		if (date == null) throw new ParseException(value, 0);
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(date);
	}
}
