/*
 * Sends a WPS payment for one parking ticket, either by Pix or by card. The request body combines
 * the ticket's amounts with the garage, client, plate and applied coupon taken from the framework
 * singleton. The parsed reply differs by type: a card payment becomes a receipt item, and a Pix
 * payment becomes a pending transaction linked back to the ticket. In both cases saidaAte is also
 * kept on the task.
 */
package app.requests;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketState;
import br.com.ralratro.frameworkestacionamento.modelo.PaymentRequest;
import br.com.ralratro.frameworkestacionamento.modelo.TicketItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a WPS ticket: POST /2/pagamentos with {apiKey, idGaragem, codigoCliente, numeroTicket, placa,
 * idPromocao, idCupom, valor (cents), tipo "PIX"|"CARTAO", cartao:{numero, portador, validade,
 * codigoSeguranca, documento}}. A Pix payment answers the transaction {idTransacao, codigoPix,
 * dataVencimento, saidaAte} (data: {@link PaymentRequest}); a card payment answers its receipt and
 * saidaAte (data: {@link TicketItem}). Errors come as {"mensagem": ...}.
 */
public final class PagamentoWPSTask extends TaskResult {
    /**
     * Only CARTAO is ever compared, so any tipo other than CARTAO is handled as Pix in both the
     * body and the parsing.
     */
    public static final String PIX = "PIX";
    public static final String CARTAO = "CARTAO";

    /**
     * The ticket supplies the number, promotion and amounts for the body, and it is attached to
     * the Pix transaction returned.
     */
    public final ParkingTicketState ticket;
    public final String tipo;
    /**
     * The card fields are sent only when tipo is CARTAO; for Pix they are ignored.
     */
    public String numeroCartao;
    public String portador;
    public String validade;
    public String codigoSeguranca;
    public String documento;
    /** Until when the car may leave once paid, as the gateway answered (card and Pix). */
    public Date saidaAte;

    /**
     * tipo should be one of the two constants above.
     */
    public PagamentoWPSTask(Context context, ConexaoListener listener, ParkingTicketState ticket, String tipo) {
        super(context, listener);
        this.ticket = ticket;
        this.tipo = tipo;
    }

    @Override
    public final String getBaseUrl() {
        return getWpsBaseUrl();
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/2/pagamentos";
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
            MBFrameworkEstacionamento framework = MBFrameworkEstacionamento.getInstance(context);
            // The coupon comes from framework state, not from the ticket; its id is added only
            // when one is applied.
            MBCupomEstacionamentoWPS cupom = framework.getCupomEstacionamentoWPSAplicado();
            JSONObject body = new JSONObject();
            body.put("apiKey", getWpsApiKey());
            body.put("idGaragem", framework.getGaragem());
            body.put("codigoCliente", framework.getCodigoCliente());
            body.put("numeroTicket", ticket.codigo);
            body.put("placa", framework.getPlaca());
            // idPromocao and idCupom are omitted entirely rather than sent as null.
            if (ticket.promocao != null) {
                body.put("idPromocao", ticket.promocao.getIdPromocao());
            }
            if (cupom != null) {
                body.put("idCupom", cupom.getIdCupom());
            }
            // The charged value is total minus discount, floored at zero. For example, 1500 with
            // 300 off sends 1200, and 1500 with 2000 off sends 0 instead of a negative amount.
            body.put("valor", Math.max(0, ticket.valorTotal - ticket.valorDesconto));
            body.put("tipo", tipo);
            if (CARTAO.equals(tipo)) {
                body.put("cartao", new JSONObject()
                        .put("numero", numeroCartao)
                        .put("portador", portador)
                        .put("validade", validade)
                        .put("codigoSeguranca", codigoSeguranca)
                        .put("documento", documento));
            }
            // On a JSONException this returns null, and TaskResult then posts with no body at all.
            return new StringEntity(body.toString(), "UTF-8");
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        JSONObject json = new JSONObject(responseBody);
        // saidaAte is read before branching, so it is set on the task for both payment types. It
        // stays null when the key is absent or the text cannot be read.
        saidaAte = data(json, "saidaAte");
        // The card receipt is built from the whole reply object.
        if (CARTAO.equals(tipo)) {
            return new TicketItem(json);
        }
        // idTransacao and codigoPix are required: getString throws when either is missing, which
        // surfaces as error -1001.
        PaymentRequest transacao = new PaymentRequest();
        transacao.ticket = ticket;
        transacao.idTransacao = json.getString("idTransacao");
        transacao.codigoPix = json.getString("codigoPix");
        // When the reply has no status, the transaction is treated as PENDING.
        transacao.status = json.optString("status", "PENDING");
        transacao.dataVencimento = data(json, "dataVencimento");
        transacao.saidaAte = saidaAte;
        return transacao;
    }

    /**
     * parse(String) reads only as much text as the pattern needs, so trailing fractions or offsets
     * are dropped. The time is then taken in the device's default zone. An unreadable value gives
     * null, not an error.
     */
    private static Date data(JSONObject json, String chave) {
        if (json.isNull(chave)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(json.optString(chave));
        } catch (ParseException e) {
            return null;
        }
    }
}
