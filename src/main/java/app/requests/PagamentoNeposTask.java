package app.requests;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks Nepos to charge a ticket to the saved card token:
 * POST /Pagamento/v1/SolicitarPagamento {idEstacionamento, numeroTicket, valor, cartaoToken,
 * documento, codigoCliente}, answered by {identificacaoIntegracao}. A refusal comes as
 * {codigo, mensagem, identificacaoIntegracao}: the error code is then the Nepos code (4 expired,
 * 7 denied, 9 cancelled, ...); other failures keep the negated HTTP status.
 */
public final class PagamentoNeposTask extends TaskResult {
    public String estabelecimento;
    public String ticketId;
    public String valor;
    public String cartaoToken;
    public String documento;
    /** order id given by Nepos, on success and on a refusal */
    public String identificacaoIntegracao;

    public PagamentoNeposTask(Context context, ConexaoListener listener) {
        super(context, listener);
    }

    @Override
    public final String getBaseUrl() {
        return getNeposBaseUrl();
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/Pagamento/v1/SolicitarPagamento";
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("idEstacionamento", estabelecimento);
            body.put("numeroTicket", ticketId);
            body.put("valor", valor);
            body.put("cartaoToken", cartaoToken);
            body.put("documento", documento);
            // the receipt is listed later under the client (Comprovante/v1/Listar?codigoCliente=)
            body.put("codigoCliente", MBFrameworkEstacionamento.getInstance(context).getCodigoCliente());
            return new StringEntity(body.toString(), "UTF-8");
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        JSONObject json = new JSONObject(responseBody);
        identificacaoIntegracao = json.getString("identificacaoIntegracao");
        return json;
    }

    @Override
    public final void handleError(int statusCode, String responseBody) throws ErroConexaoException, JSONException {
        if (responseBody == null || !responseBody.trim().startsWith("{")) {
            throw new ErroConexaoException(-statusCode);
        }
        JSONObject json = new JSONObject(responseBody);
        identificacaoIntegracao = json.isNull("identificacaoIntegracao") ? null : json.optString("identificacaoIntegracao", null);
        String mensagem = json.isNull("mensagem") ? "" : json.optString("mensagem", "");
        throw new ErroConexaoException(json.has("codigo") ? json.getInt("codigo") : -statusCode, mensagem);
    }
}
