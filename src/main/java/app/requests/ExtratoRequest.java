/*
 * Fetches the client's payment history from whichever gateway is active: WPS, Nepos or Linkc. The
 * provider chosen in the constructor then drives the base URL, path, headers and parsing. Each
 * provider's reply is a JSON array, and each element becomes that provider's model object.
 */
package app.requests;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.modelo.ExtratoLinkcItem;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemNepos;
import br.com.ralratro.frameworkestacionamento.modelo.ReciboNeposData;
import br.com.ralratro.frameworkestacionamento.modelo.TicketItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The client's payments on the active provider, as an array:
 * <ul>
 * <li>WPS: GET /2/extrato?apiKey=&amp;idGaragem=&amp;codigoCliente= ({@link TicketItem});</li>
 * <li>Nepos: GET /Comprovante/v1/Listar?idEstacionamento=&amp;codigoCliente=&amp;dias=
 * ({@link ReciboNeposData}, the garage's limiteDiasComprovantes back);</li>
 * <li>Linkc: GET /permanencia_pagamentos?consumidor= ({@link ExtratoLinkcItem}).</li>
 * </ul>
 */
public final class ExtratoRequest extends TaskResult {
    public final String codigoCliente;
    /**
     * The provider is read once, so getBaseUrl, getPath, getHeaders and parseResponse all follow
     * the same gateway even if the active one changes while the task runs.
     */
    private final int estacionamento;

    public ExtratoRequest(Context context, ConexaoListener listener, String codigoCliente) {
        super(context, listener);
        this.codigoCliente = codigoCliente;
        this.estacionamento = MBFrameworkEstacionamento.getInstance(context).getEstacionamentoAtivado();
    }

    @Override
    public final String getBaseUrl() {
        // Any provider value other than NEPOS or LINKC falls through to WPS, here and in the
        // methods below.
        if (estacionamento == MBFrameworkEstacionamento.NEPOS) {
            return getNeposBaseUrl();
        }
        if (estacionamento == MBFrameworkEstacionamento.LINKC) {
            return getLinkcBaseUrl();
        }
        return getWpsBaseUrl();
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        // The client code is encoded once and shared by all three paths; a null code becomes an
        // empty value.
        String cliente = codificar(codigoCliente);
        if (estacionamento == MBFrameworkEstacionamento.NEPOS) {
            // The Nepos path reads the garage's id and day limit at request time, inside the
            // background work, not at construction.
            MBGaragemNepos garagem = MBFrameworkEstacionamento.getInstance(context).getMBGaragemNepos();
            return "/Comprovante/v1/Listar?idEstacionamento=" + codificar(garagem.getIdEstacionamento())
                    + "&codigoCliente=" + cliente + "&dias=" + garagem.getLimiteDiasComprovantes();
        }
        if (estacionamento == MBFrameworkEstacionamento.LINKC) {
            return "/permanencia_pagamentos?consumidor=" + cliente;
        }
        // The API key and garage id go into the query unencoded; only the client code passes
        // through codificar.
        return "/2/extrato?apiKey=" + getWpsApiKey()
                + "&idGaragem=" + MBFrameworkEstacionamento.getInstance(context).getGaragem()
                + "&codigoCliente=" + cliente;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Only Linkc needs headers. getToken may sign in synchronously, which works because
        // TaskResult calls getHeaders from doInBackground. A failed sign-in yields "", so the
        // header becomes "Bearer ".
        if (estacionamento == MBFrameworkEstacionamento.LINKC) {
            headers.put("Accept", "application/vnd.linkc.com.br; version=1");
            headers.put("Authorization", "Bearer " + LinkcSession.getToken(context));
        }
        return headers;
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        // A reply that is not a JSON array throws here, and TaskResult reports it as error -1001.
        JSONArray json = new JSONArray(responseBody);
        if (estacionamento == MBFrameworkEstacionamento.NEPOS) {
            ArrayList<ReciboNeposData> recibos = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                recibos.add(new ReciboNeposData(json.getJSONObject(i)));
            }
            return recibos;
        }
        if (estacionamento == MBFrameworkEstacionamento.LINKC) {
            ArrayList<ExtratoLinkcItem> pagamentos = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                pagamentos.add(new ExtratoLinkcItem(json.getJSONObject(i)));
            }
            return pagamentos;
        }
        // The WPS default builds one TicketItem per element; an empty array gives an empty list,
        // not an error.
        ArrayList<TicketItem> recibos = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            recibos.add(new TicketItem(json.getJSONObject(i)));
        }
        return recibos;
    }

    /**
     * Null is encoded as an empty string. If UTF-8 were unavailable, the raw value would be
     * returned unencoded.
     */
    private static String codificar(String valor) {
        try {
            return URLEncoder.encode(valor == null ? "" : valor, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return valor;
        }
    }
}
