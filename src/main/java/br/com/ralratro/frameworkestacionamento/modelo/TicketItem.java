/*
 * Turns one WPS transaction from JSON into an object and carries it between Android components.
 * The JSON constructor relies on two helpers: texto for null-safe strings, and data for timestamps
 * built on texto. As a result, every text and date field gets the same handling of missing and
 * null values. The Parcel constructor and writeToParcel copy all eighteen fields in one fixed
 * order, with dates as epoch milliseconds.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One WPS transaction of a ticket, as the gateway lists it: in the receipts statement (amounts in
 * reais and the fiscal data), in the pending payments of a ticket (status "PENDING", amount due in
 * cents) and as the status of a Pix payment ("PENDING", "CANCELLED", "PAID_AND_SYNC").
 */
public class TicketItem implements Parcelable {

    public String numeroTicket;
    public String codigoItem;
    public String descricao;
    public String status;
    public int valor;
    public String tipoValor;
    public float valorPago;
    public float valorDesconto;
    public Date dataEntrada;
    public Date dataPagamento;
    public String cnpjEstabelecimento;
    public String cpfCnpj;
    public String numeroRps;
    public String codigoAutorizacao;
    public String codigoVerificacao;
    public String numeroNfse;
    public String numeroNsu;
    public String url;

    public TicketItem() {
    }

    public TicketItem(JSONObject json) {
        numeroTicket = texto(json, "numeroTicket");
        codigoItem = texto(json, "codigoItem");
        descricao = texto(json, "descricao");
        status = texto(json, "status");
        // Held as an int, so optInt truncates a JSON amount such as 12.5 to 12; the reais amounts
        // below are floats.
        valor = json.optInt("valor");
        // A missing tipoValor gives an empty string rather than null, so it can be compared
        // without a null check.
        tipoValor = json.optString("tipoValor", "");
        valorPago = (float) json.optDouble("valorPago", 0);
        valorDesconto = (float) json.optDouble("valorDesconto", 0);
        dataEntrada = data(json, "dataEntrada");
        dataPagamento = data(json, "dataPagamento");
        cnpjEstabelecimento = texto(json, "cnpjEstabelecimento");
        cpfCnpj = texto(json, "cpfCnpj");
        numeroRps = texto(json, "numeroRps");
        codigoAutorizacao = texto(json, "codigoAutorizacao");
        codigoVerificacao = texto(json, "codigoVerificacao");
        numeroNfse = texto(json, "numeroNfse");
        numeroNsu = texto(json, "numeroNsu");
        url = texto(json, "url");
    }

    /**
     * Returns null for an absent key or a JSON null, and otherwise the value as text; a numeric
     * value comes back as its decimal text.
     */
    private static String texto(JSONObject json, String chave) {
        return json.isNull(chave) ? null : json.optString(chave, null);
    }

    /**
     * Parses in the device's default time zone. parse(String) stops after the seconds, so a
     * fraction or offset after them is ignored. A null, absent or malformed value yields null.
     */
    private static Date data(JSONObject json, String chave) {
        String texto = texto(json, chave);
        if (texto == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat is made on each call because the class holds parse state and
            // is not thread-safe.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(texto);
        } catch (ParseException e) {
            return null;
        }
    }

    protected TicketItem(Parcel in) {
        numeroTicket = in.readString();
        codigoItem = in.readString();
        descricao = in.readString();
        status = in.readString();
        valor = in.readInt();
        tipoValor = in.readString();
        valorPago = in.readFloat();
        valorDesconto = in.readFloat();
        // -1 is the null marker that writeToParcel uses for each date; the read order must stay
        // dataEntrada, then dataPagamento.
        long entrada = in.readLong();
        dataEntrada = entrada != -1 ? new Date(entrada) : null;
        long pagamento = in.readLong();
        dataPagamento = pagamento != -1 ? new Date(pagamento) : null;
        cnpjEstabelecimento = in.readString();
        cpfCnpj = in.readString();
        numeroRps = in.readString();
        codigoAutorizacao = in.readString();
        codigoVerificacao = in.readString();
        numeroNfse = in.readString();
        numeroNsu = in.readString();
        url = in.readString();
    }

    /**
     * Must write in the same order that the Parcel constructor reads, because a Parcel stores no
     * names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(numeroTicket);
        dest.writeString(codigoItem);
        dest.writeString(descricao);
        dest.writeString(status);
        dest.writeInt(valor);
        dest.writeString(tipoValor);
        dest.writeFloat(valorPago);
        dest.writeFloat(valorDesconto);
        dest.writeLong(dataEntrada != null ? dataEntrada.getTime() : -1);
        dest.writeLong(dataPagamento != null ? dataPagamento.getTime() : -1);
        dest.writeString(cnpjEstabelecimento);
        dest.writeString(cpfCnpj);
        dest.writeString(numeroRps);
        dest.writeString(codigoAutorizacao);
        dest.writeString(codigoVerificacao);
        dest.writeString(numeroNfse);
        dest.writeString(numeroNsu);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TicketItem> CREATOR = new Creator<TicketItem>() {
        @Override
        public TicketItem createFromParcel(Parcel in) {
            return new TicketItem(in);
        }

        @Override
        public TicketItem[] newArray(int size) {
            return new TicketItem[size];
        }
    };
}
