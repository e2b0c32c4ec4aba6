/*
 * Builds one ticket lookup request. Its URL, method, headers, body and parsing all branch on the
 * provider fixed at construction. The first constructor takes the active provider from
 * MBFrameworkEstacionamento, and the second forces WPS and keeps the caller's ticket state. Any
 * provider value other than WPS or LINKC is handled as Nepos. The WPS branches of getBody and
 * parseResponse read the stored ticket state.
 */
package app.requests;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketItem;
import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketState;
import br.com.ralratro.frameworkestacionamento.modelo.Ticket;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks a parking ticket up on the active provider's gateway.
 * <ul>
 * <li>Linkc: GET /permanencias?ticket=N (Bearer token of {@link LinkcSession}) answers
 * {id, ticket, entrada, valor}; data is a {@link Ticket}.</li>
 * <li>Nepos: GET /Ticket/v1/Consultar?idEstacionamento=E&amp;numeroTicket=N answers
 * {numero, entrada, validade, valorBruto, valorDesconto, valorTotal, valorPago}; data is a
 * {@link Ticket}.</li>
 * <li>WPS: POST /2/tickets/consulta with {apiKey, idGaragem, codigoCliente, numeroTicket,
 * idPromocao, itens:[{codigo}]} answers the ticket as computed with the promotion and the scanned
 * receipts; data is a {@link ParkingTicketState}.</li>
 * </ul>
 * Errors come as {"mensagem": ...}.
 */
public final class ConsultaTicketTask extends TaskResult {
    public final String numero;
    public final ParkingTicketState ticket;
    public final String codigoCliente;
    /**
     * Set once in each constructor, so changing the active provider after the task is created does
     * not change this request.
     */
    private final int estacionamento;

    /** Linkc or Nepos lookup, by the active provider. */
    public ConsultaTicketTask(Context context, ConexaoListener listener, String numero) {
        super(context, listener);
        this.numero = numero;
        this.ticket = null;
        this.codigoCliente = null;
        this.estacionamento = MBFrameworkEstacionamento.getInstance(context).getEstacionamentoAtivado();
    }

    /** WPS lookup of a ticket with its promotion and scanned receipts. */
    public ConsultaTicketTask(Context context, ConexaoListener listener, ParkingTicketState ticket, String codigoCliente) {
        super(context, listener);
        // numero mirrors the ticket's codigo, so code that reads numero works the same for both
        // constructors.
        this.numero = ticket.codigo;
        this.ticket = ticket;
        this.codigoCliente = codigoCliente;
        this.estacionamento = MBFrameworkEstacionamento.WPS;
    }

    @Override
    public final String getBaseUrl() {
        if (estacionamento == MBFrameworkEstacionamento.WPS) {
            return getWpsBaseUrl();
        }
        if (estacionamento == MBFrameworkEstacionamento.LINKC) {
            return getLinkcBaseUrl();
        }
        return getNeposBaseUrl();
    }

    @Override
    public final String getMethod() {
        // Only WPS sends a JSON body. Linkc and Nepos carry everything in the query string.
        return estacionamento == MBFrameworkEstacionamento.WPS ? "POST" : "GET";
    }

    @Override
    public final String getPath() {
        if (estacionamento == MBFrameworkEstacionamento.WPS) {
            return "/2/tickets/consulta";
        }
        if (estacionamento == MBFrameworkEstacionamento.LINKC) {
            // The ticket number is URL-encoded, e.g. "12 34" becomes "12+34".
            return "/permanencias?ticket=" + codificar(numero);
        }
        // Nepos needs the parking id of the configured Nepos garage as well as the ticket number,
        // and both are encoded.
        return "/Ticket/v1/Consultar?idEstacionamento="
                + codificar(MBFrameworkEstacionamento.getInstance(context).getMBGaragemNepos().getIdEstacionamento())
                + "&numeroTicket=" + codificar(numero);
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Content-Type is JSON for every provider, even on the GET requests that carry no body.
        headers.put("Content-Type", "application/json");
        if (estacionamento == MBFrameworkEstacionamento.LINKC) {
            headers.put("Accept", "application/vnd.linkc.com.br; version=1");
            // The token is read from LinkcSession each time the headers are built, not stored in
            // the task.
            headers.put("Authorization", "Bearer " + LinkcSession.getToken(context));
        }
        return headers;
    }

    @Override
    public final HttpEntity getBody() {
        // Linkc and Nepos return null here, so their GET requests carry no body.
        if (estacionamento != MBFrameworkEstacionamento.WPS) {
            return null;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("apiKey", getWpsApiKey());
            body.put("idGaragem", MBFrameworkEstacionamento.getInstance(context).getGaragem());
            body.put("codigoCliente", codigoCliente);
            body.put("numeroTicket", ticket.codigo);
            body.put("placa", ticket.placa);
            // idPromocao is left out when no promotion is set. itens is always sent, as an empty
            // array when the ticket has no items.
            if (ticket.promocao != null) {
                body.put("idPromocao", ticket.promocao.getIdPromocao());
            }
            JSONArray itens = new JSONArray();
            if (ticket.itens != null) {
                for (ParkingTicketItem item : ticket.itens) {
                    itens.put(item.toJson());
                }
            }
            body.put("itens", itens);
            return new StringEntity(body.toString(), "UTF-8");
        } catch (JSONException e) {
            // A JSON build failure is reported as a null body instead of an exception.
            return null;
        }
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        JSONObject json = new JSONObject(responseBody);
        if (estacionamento == MBFrameworkEstacionamento.WPS) {
            ParkingTicketState estado = new ParkingTicketState(json);
            // The WPS reply may omit the code, and then the sent ticket's code fills it. Plate and
            // promotion are always copied from the sent state and overwrite whatever the parsed
            // reply set.
            if (estado.codigo == null) {
                estado.codigo = ticket.codigo;
            }
            estado.placa = ticket.placa;
            estado.promocao = ticket.promocao;
            return estado;
        }
        Ticket resultado = new Ticket();
        if (estacionamento == MBFrameworkEstacionamento.LINKC) {
            // Linkc requires id and valor, and getString throws JSONException if either is
            // missing. ticket falls back to the number that was asked for, and entrada falls back
            // to null.
            resultado.id = json.getString("id");
            resultado.numero = json.optString("ticket", numero);
            resultado.dataEntrada = json.optString("entrada", null);
            resultado.valor = json.getString("valor");
            return resultado;
        }
        // Every Nepos field is optional. A missing numero falls back to the asked number, dates to
        // null and amounts to 0, e.g. a reply of {} gives a Ticket with the asked numero and
        // valorTotal 0.0.
        resultado.numero = json.optString("numero", numero);
        resultado.dataEntrada = json.optString("entrada", null);
        resultado.validade = json.optString("validade", null);
        resultado.valorBruto = (float) json.optDouble("valorBruto", 0);
        resultado.valorDesconto = (float) json.optDouble("valorDesconto", 0);
        resultado.valorTotal = (float) json.optDouble("valorTotal", 0);
        resultado.valorPago = (float) json.optDouble("valorPago", 0);
        return resultado;
    }

    private static String codificar(String valor) {
        // A null value is encoded as an empty string. The catch returns the raw value, though
        // every Java platform supports UTF-8.
        try {
            return URLEncoder.encode(valor == null ? "" : valor, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return valor;
        }
    }
}
