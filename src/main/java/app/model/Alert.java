package app.model;

/**
 * A push alert (/alertas/{id}.json): a required update (versao, urlAtualizacao,
 * mensagemAtualizacao) and/or a message (mensagem) that opens an item: tipo "loja", "promo",
 * "cupom" or "evento", with objeto the Loja, Promocao, Cupom or Evento.
 */
public class Alert extends Modelo {

	public String versao;
	public String urlAtualizacao;
	public String mensagemAtualizacao;
	public String tipo;
	public String mensagem;
	public Object objeto;
}
