package app.model;

import org.json.JSONObject;

/**
 * A mall promotion ("promo"). A promotion run by a partner integration carries that
 * integration's data in dadosIntegracao.
 */
public class Promocao extends Modelo {

	public int id;
	/** Key of the promotion in deep links ("ccv"). */
	public String chave;
	public String titulo;
	public String detalhes;
	public String validade;
	public String imagem;
	public String urlSite;
	public String textoBotaoSite;
	/** "browser" opens urlSite outside the app. */
	public String modoAbertura;
	/** Shown as a highlight ("ep=1" in deep links). */
	public boolean destaque;
	/** Easy-promo promotion (joined through the easy-promo screens). */
	public boolean zenvaNex;
	/** Taking part needs the client's registered card / sign-in. */
	public boolean exigeCartao;
	/** Run by a partner integration, described by dadosIntegracao. */
	public boolean integrada;
	public boolean ignorarParceiro;
	public boolean antecipado;
	public boolean beSistemas;
	public JSONObject dadosIntegracao;
	public Loja loja;

	public Promocao() {
	}

	public Promocao(JSONObject json) {
		id = integer(json, "id");
		chave = optStr(json, "chave");
		titulo = str(json, "nome");
		detalhes = optStr(json, "detalhes");
		validade = optStr(json, "validade");
		imagem = optStr(json, "imagem");
		urlSite = optStr(json, "url");
		textoBotaoSite = optStr(json, "texto_botao");
		modoAbertura = optStr(json, "modo_url");
		destaque = bool(json, "destaque");
		zenvaNex = bool(json, "easy_promo");
		exigeCartao = bool(json, "requer_login");
		integrada = bool(json, "integrada");
		ignorarParceiro = bool(json, "ignorar_parceiro");
		antecipado = bool(json, "antecipado");
		beSistemas = bool(json, "be_sistemas");
		dadosIntegracao = obj(json, "dados_integracao");
		JSONObject store = obj(json, "loja");
		if (store != null) loja = new Loja(store);
	}
}
