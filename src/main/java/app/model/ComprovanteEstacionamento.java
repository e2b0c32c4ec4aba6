package app.model;

import org.json.JSONObject;

/**
 * Receipt of a Nepos parking payment (/pagamento, and each entry of /lista/transacoes).
 * Every text field is "" when the server sends none.
 */
public class ComprovanteEstacionamento extends Modelo {

	public String nomeEstabelecimento = "";
	public String enderecoEstabelecimento = "";
	public String cnpjEstabelecimento = "";
	public String ccm = "";
	public String ieEstabelecimento = "";
	public String codAutorizacao = "";
	public String tid = "";
	public String codBarras = "";
	public String numeroCartao = "";
	public String serie = "";
	public String numeroRps = "";
	public String operador = "";
	public String dataEntrada = "";
	public String horaEntrada = "";
	public String dataPagamento = "";
	public String horaPagamento = "";
	public String periodoTotal = "";
	public String saidaAte = "";
	public String valorPago = "";
	public String valorTotal = "";
	public String nomeGateway = "";
	public String pan = "";
	/** The card as encrypted by Nepos, kept on the device when the client asks to. */
	public String encryptedCard = "";
	/** True once the payment was accepted. */
	public boolean success;

	public ComprovanteEstacionamento() {
	}

	public ComprovanteEstacionamento(JSONObject json) {
		nomeEstabelecimento = str(json, "nomeEstabelecimento");
		enderecoEstabelecimento = str(json, "enderecoEstabelecimento");
		cnpjEstabelecimento = str(json, "cnpjEstabelecimento");
		ccm = str(json, "ccm");
		ieEstabelecimento = str(json, "ieEstabelecimento");
		codAutorizacao = str(json, "codAutorizacao");
		tid = str(json, "tid");
		codBarras = str(json, "codBarras");
		numeroCartao = str(json, "numeroCartao");
		serie = str(json, "serie");
		numeroRps = str(json, "numeroRps");
		operador = str(json, "operador");
		dataEntrada = str(json, "dataEntrada");
		horaEntrada = str(json, "horaEntrada");
		dataPagamento = str(json, "dataPagamento");
		horaPagamento = str(json, "horaPagamento");
		periodoTotal = str(json, "periodoTotal");
		saidaAte = str(json, "saidaAte");
		valorPago = str(json, "valorPago");
		valorTotal = str(json, "total");
		nomeGateway = str(json, "nomeGateway");
		pan = str(json, "pan");
		encryptedCard = str(json, "cartaoCriptografado");
		success = true;
	}
}
