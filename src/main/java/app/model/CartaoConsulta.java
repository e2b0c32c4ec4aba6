/*
 * Holds a prepaid parking card reply, filled from JSON by the second constructor or left empty by
 * the first.
 */
package app.model;

import org.json.JSONObject;

/**
 * A prepaid parking card: the answer of /consultarCartao and /creditarCartao ("consulta").
 */
public class CartaoConsulta extends Modelo {

	public String numeroCartao;
	public String nomePortador;
	public double saldo;
	public String mensagem;
	public boolean pagamentoAceito;
	public String comprovante;
	public String rps;
	public String serieRps;
	public int errorCode;

	public CartaoConsulta() {
	}

	public CartaoConsulta(JSONObject json) {
		numeroCartao = str(json, "numeroCartao");
		nomePortador = str(json, "nomePortador");
		Double value = number(json, "saldo");
		// A null from number gives saldo 0, since unboxing null would throw.
		saldo = value == null ? 0 : value;
		mensagem = str(json, "mensagem");
	}
}
