/*
 * Charges a Linkc stay to a credit card, using either full card data or a saved card token. The
 * nested request body is built from the public fields, which the caller must set before execute.
 * The reply becomes a Receipt, and error bodies are read for a message to show.
 */
package app.requests;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;
import br.com.ralratro.frameworkestacionamento.modelo.Receipt;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a Linkc ticket by card: POST /permanencia_pagamentos with
 * {permanencia_pagamento:{permanencia_id, documento, consumidor:{id}, cartao_credito:{numero,
 * portador, validade, bandeira, codigo_seguranca, tokeniza} or {token, portador,
 * codigo_seguranca}}}. The reply {permanencia_pagamento:{valor, documento, cartao_credito_token}}
 * gives the {@link Receipt}. 422 answers {error:{retorno_mensagem}}, 502 {error: text}.
 */
public final class PaymentRequest extends TaskResult {
    public String ticketId;
    public String cardNumber;
    /**
     * When non-null, this selects token mode, and cardNumber, expiry, brand and saveCard are left
     * out.
     */
    public String encryptedCard;
    public String cardholderName;
    public String expiry;
    public String securityCode;
    public String brand;
    /**
     * Sent as tokeniza only in full-card mode; the token it produces comes back in the Receipt.
     */
    public boolean saveCard;
    public String document;
    public String clientCode;

    public PaymentRequest(Context context, ConexaoListener listener) {
        super(context, listener);
    }

    @Override
    public final String getBaseUrl() {
        return getLinkcBaseUrl();
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/permanencia_pagamentos";
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.linkc.com.br; version=1");
        // The token is fetched for every call and may trigger a synchronous sign-in. This works
        // because getHeaders runs inside doInBackground.
        headers.put("Authorization", "Bearer " + LinkcSession.getToken(context));
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getBody() {
        try {
            JSONObject cartao = new JSONObject();
            // Choosing token mode only on non-null means an empty-string token still counts as
            // token mode.
            if (encryptedCard != null) {
                cartao.put("token", encryptedCard);
            } else {
                cartao.put("numero", cardNumber);
                cartao.put("validade", expiry);
                cartao.put("bandeira", brand);
                cartao.put("tokeniza", saveCard);
            }
            // Cardholder and security code are sent in both modes.
            cartao.put("portador", cardholderName);
            cartao.put("codigo_seguranca", securityCode);
            JSONObject pagamento = new JSONObject();
            pagamento.put("permanencia_id", ticketId);
            pagamento.put("documento", document);
            pagamento.put("consumidor", new JSONObject().put("id", clientCode));
            pagamento.put("cartao_credito", cartao);
            // The payment is wrapped under "permanencia_pagamento"; on a JSONException this
            // returns null and the POST goes out bodyless.
            return new StringEntity(new JSONObject().put("permanencia_pagamento", pagamento).toString(), "UTF-8");
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        // A reply without this object throws, which TaskResult reports as error -1001.
        JSONObject pagamento = new JSONObject(responseBody).getJSONObject("permanencia_pagamento");
        Receipt receipt = new Receipt();
        // Missing values default to "0" and "", so the Receipt strings are never null.
        receipt.valor = pagamento.optString("valor", "0");
        receipt.documento = pagamento.optString("documento", "");
        // isNull is checked first so that a JSON null is stored as "", not as the text "null".
        receipt.encryptedCard = pagamento.isNull("cartao_credito_token") ? "" : pagamento.optString("cartao_credito_token", "");
        return receipt;
    }

    @Override
    public final void handleError(int statusCode, String responseBody) throws ErroConexaoException, JSONException {
        // The code is always the negated status (422 gives -422). Only the message depends on the
        // body: an object error supplies retorno_mensagem, a string error is used as is, and a
        // non-JSON body leaves "".
        String mensagem = "";
        if (responseBody != null && responseBody.trim().startsWith("{")) {
            JSONObject json = new JSONObject(responseBody);
            Object erro = json.opt("error");
            if (erro instanceof JSONObject) {
                mensagem = ((JSONObject) erro).optString("retorno_mensagem", "");
            } else if (erro instanceof String) {
                mensagem = (String) erro;
            }
        }
        throw new ErroConexaoException(-statusCode, mensagem);
    }
}
