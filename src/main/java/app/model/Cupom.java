package app.model;

import android.content.Context;

import app.ui.RalratroApp;

import org.json.JSONObject;

/**
 * A coupon offered by the mall (the definition; an issued one is a {@link Coupon}).
 * tipo is "padrao" or "instantaneo"; funcionamento is "fidelidade" for loyalty coupons.
 */
public class Cupom extends Modelo {

	public int id;
	/** Key of the coupon in deep links ("ccv"). */
	public String chave;
	public String nome;
	public String titulo;
	public String codigo;
	/** Partner that runs the coupon (e.g. "va_rapido"); null for the mall's own. */
	public String parceiro;
	public String tipo;
	public String funcionamento;
	public boolean emitido;
	public boolean esgotado;
	public String imagem;
	public String observacao;
	public String textoBotao;
	public String url;
	/** "browser" opens url outside the app. */
	public String tipoAbertura;
	/** Loyalty points the coupon costs, as text ("" when it costs none). */
	public String pontos;
	/** Activation data of the coupon (JSON text), null when it needs no activation. */
	public String ativacao;
	public Loja loja;
	public Campaign campanha;

	public Cupom() {
	}

	public Cupom(JSONObject json) {
		id = integer(json, "id");
		chave = optStr(json, "chave");
		nome = str(json, "nome");
		titulo = optStr(json, "titulo");
		codigo = optStr(json, "codigo");
		parceiro = optStr(json, "parceiro");
		tipo = str(json, "tipo");
		funcionamento = str(json, "funcionamento");
		emitido = bool(json, "emitido");
		esgotado = bool(json, "esgotado");
		imagem = optStr(json, "imagem");
		observacao = optStr(json, "observacao");
		textoBotao = optStr(json, "texto_botao");
		url = optStr(json, "url");
		tipoAbertura = optStr(json, "tipo_abertura");
		pontos = str(json, "pontos");
		JSONObject activation = obj(json, "ativacao");
		ativacao = activation == null ? null : activation.toString();
		JSONObject store = obj(json, "loja");
		if (store != null) loja = new Loja(store);
		JSONObject campaign = obj(json, "campanha");
		if (campaign != null) campanha = new Campaign(campaign);
	}

	/** Points as a number, 0 when the coupon costs none. */
	public int getPontosValor() {
		try {
			return pontos == null || pontos.isEmpty() ? 0 : (int) Double.parseDouble(pontos);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getPontos() {
		return pontos == null ? "" : pontos;
	}

	/** True when the coupon is paid with loyalty points. */
	public boolean usaPontosFidelidade() {
		return getPontosValor() > 0;
	}

	/** Drawable "logo_<parceiro>" of the partner, 0 when there is none. */
	public int getLogoResource() {
		if (parceiro == null || parceiro.isEmpty()) return 0;
		Context context = RalratroApp.getAppContext();
		return context.getResources().getIdentifier("logo_" + parceiro, "drawable", context.getPackageName());
	}
}
