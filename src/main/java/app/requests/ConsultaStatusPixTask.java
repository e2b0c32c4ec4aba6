/*
 * Builds the WPS Pix status request that TaskResult runs. The base URL and apiKey come from
 * TaskResult's WPS helpers and the garage id from MBFrameworkEstacionamento. The two constructor
 * values become query parameters, and parseResponse turns the reply array into the result list.
 */
package app.requests;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.modelo.TicketItem;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Status of a WPS Pix payment:
 * GET /2/pix/status?apiKey=&amp;idGaragem=&amp;codigoCliente=&amp;idTransacao= (empty: all the
 * client's Pix transactions, each with its numeroTicket), answered by an
 * array of {status ("PENDING", "CANCELLED", "PAID_AND_SYNC"), dataPagamento, and the receipt
 * fields once paid}; data is an ArrayList of {@link TicketItem}.
 */
public final class ConsultaStatusPixTask extends TaskResult {
    public final String codigoCliente;
    public final String idTransacao;

    public ConsultaStatusPixTask(Context context, ConexaoListener listener, String codigoCliente, String idTransacao) {
        super(context, listener);
        this.codigoCliente = codigoCliente;
        this.idTransacao = idTransacao;
    }

    @Override
    public final String getBaseUrl() {
        return getWpsBaseUrl();
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        try {
            // A null codigoCliente or idTransacao is sent as an empty parameter, so a null
            // idTransacao gives "&idTransacao=". Only these two values are URL-encoded; the apiKey
            // and garage id are appended as they are.
            return "/2/pix/status?apiKey=" + getWpsApiKey()
                    + "&idGaragem=" + MBFrameworkEstacionamento.getInstance(context).getGaragem()
                    + "&codigoCliente=" + URLEncoder.encode(codigoCliente == null ? "" : codigoCliente, "UTF-8")
                    + "&idTransacao=" + URLEncoder.encode(idTransacao == null ? "" : idTransacao, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. It
            // turns the checked exception into an unchecked one instead of returning a partial
            // path.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        // The reply must be a top-level JSON array. An object or malformed text makes this throw
        // JSONException out of parseResponse. An empty array yields an empty list.
        JSONArray json = new JSONArray(responseBody);
        ArrayList<TicketItem> status = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            status.add(new TicketItem(json.getJSONObject(i)));
        }
        return status;
    }
}
