/*
 * Builds the Nepos card lookup for one tokenization id. On a 2xx reply it copies the four card
 * fields into public fields and returns the whole JSON object as the task's data.
 */
package app.requests;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks Nepos whether the card of a tokenization was registered:
 * GET /Validacao/v1/ConsultarCartao?tokenizationId=T. 200 answers {cartaoTokenizationId,
 * cartaoToken, cartaoMascarado, bandeiraCartao}; 404 or 204 mean not yet (polled again).
 */
public final class ConsultarCartaoConector extends TaskResult {
    /**
     * A null id is sent as an empty query value, not as the text "null".
     */
    public final String tokenizationId;
    /**
     * These four are filled only by parseResponse. getString throws when a key is missing, and
     * TaskResult turns that into error -1001, so a listener reaching onSucesso sees all four set.
     */
    public String cartaoTokenizationId;
    public String cartaoToken;
    public String cartaoMascarado;
    public String bandeiraCartao;

    public ConsultarCartaoConector(PagarTicketNeposActivity activity, ConexaoListener listener, String tokenizationId) {
        super(activity, listener);
        this.tokenizationId = tokenizationId;
    }

    @Override
    public final String getBaseUrl() {
        return getNeposBaseUrl();
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        try {
            // URLEncoder turns spaces into "+" and escapes reserved characters, so an id like "a
            // b&c" goes out as "a+b%26c".
            return "/Validacao/v1/ConsultarCartao?tokenizationId=" + URLEncoder.encode(tokenizationId == null ? "" : tokenizationId, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch exists only because the
            // checked exception must be caught.
            return "/Validacao/v1/ConsultarCartao?tokenizationId=" + tokenizationId;
        }
    }

    @Override
    public final HttpEntity getBody() {
        // No body is needed; TaskResult skips the body for GET regardless.
        return null;
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        JSONObject json = new JSONObject(responseBody);
        cartaoTokenizationId = json.getString("cartaoTokenizationId");
        cartaoToken = json.getString("cartaoToken");
        cartaoMascarado = json.getString("cartaoMascarado");
        bandeiraCartao = json.getString("bandeiraCartao");
        return json;
    }
}
