/*
 * Fetches one Nepos receipt by transaction id and wraps the reply object as the task's data.
 */
package app.requests;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.modelo.ReciboNeposData;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Nepos receipt in full: GET /Comprovante/v1/Detalhe?idTransacao=, answered by the receipt
 * object; data is a {@link ReciboNeposData}.
 */
public final class ReciboNeposRequest extends TaskResult {
    /**
     * A null id is sent as an empty query value.
     */
    public final String idTransacao;

    public ReciboNeposRequest(Context context, ConexaoListener listener, String idTransacao) {
        super(context, listener);
        this.idTransacao = idTransacao;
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
            // URLEncoder escapes the id; the fallback branch runs only if UTF-8 were unsupported.
            return "/Comprovante/v1/Detalhe?idTransacao=" + URLEncoder.encode(idTransacao == null ? "" : idTransacao, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "/Comprovante/v1/Detalhe?idTransacao=" + idTransacao;
        }
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        // A reply that is not a JSON object throws, which TaskResult reports as error -1001.
        return new ReciboNeposData(new JSONObject(responseBody));
    }
}
