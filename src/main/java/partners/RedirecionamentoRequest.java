package partners;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.model.Cliente;
import app.network.BaseRequest;
import app.network.ConnectionListener;
import app.service.UncachedRequest;
import app.util.DateFormatter;

/**
 * Asks the mall backend for the address that opens a redirect partner (Onyo web / Foodstop,
 * Scardlet, Tagme) for the signed-in client:
 * POST /api/v2/integracao/redirecionamento/{parceiro}.json with the time the client accepted the
 * partner's terms ("termo_aceito_em", only right after accepting) and, for a table reservation,
 * the store ("loja"). The reply is {"url": ..., "cliente": {...}?}; the result is the url, and
 * the updated client (with the partner's acceptance) is kept in cliente.
 */
public final class RedirecionamentoRequest extends BaseRequest implements UncachedRequest {

	public final String parceiro;
	public final long termoAceitoEm;
	/** Store of a table reservation, or null. */
	public String loja;
	/** Promotion taken part in through the partner (BeSistemas), or null. */
	public String promocao;
	/** The client in the reply, or null. */
	public Cliente cliente;

	public RedirecionamentoRequest(ConnectionListener listener, String cookie, String parceiro, long termoAceitoEm) {
		super(listener, cookie);
		this.parceiro = parceiro;
		this.termoAceitoEm = termoAceitoEm;
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public String getPath() {
		return "/api/v2/integracao/redirecionamento/" + parceiro + ".json";
	}

	@Override
	public HttpEntity getEntity() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (termoAceitoEm > 0) {
			params.add(new BasicNameValuePair("termo_aceito_em", DateFormatter.format(termoAceitoEm)));
		}
		if (loja != null) {
			params.add(new BasicNameValuePair("loja", loja));
		}
		if (promocao != null) {
			params.add(new BasicNameValuePair("promocao", promocao));
		}
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	public Object parseResponse(String response) throws Exception {
		JSONObject json = new JSONObject(response);
		if (!json.isNull("cliente")) {
			cliente = new Cliente(json.getJSONObject("cliente"));
		}
		return json.getString("url");
	}
}
