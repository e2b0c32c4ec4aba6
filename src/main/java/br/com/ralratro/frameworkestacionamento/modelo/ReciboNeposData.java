/*
 * Holds one Nepos receipt built from JSON and passed between Android components. Every field but
 * valorPago stays text, dates included, so no date parsing or time zone handling happens here. The
 * JSON constructor and the Parcel pair fill the same twelve public fields.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A Nepos payment receipt, as listed in the statement and shown by ReciboNeposActivity (amount in reais, dates as ISO text).
 */
public class ReciboNeposData implements Parcelable {

    public String idTransacao;
    public String numeroTicket;
    public String dataEntrada;
    public String dataPagamento;
    public float valorPago;
    public String cartaoMascarado;
    public String bandeiraCartao;
    public String documento;
    public String nomeEstabelecimento;
    public String cnpjEstabelecimento;
    public String codigoAutorizacao;
    public String nsu;

    public ReciboNeposData() {
    }

    public ReciboNeposData(JSONObject json) {
        // Each text field uses the same guard: isNull catches a missing key and a JSON null alike,
        // so neither ends up as the text "null".
        idTransacao = json.isNull("idTransacao") ? null : json.optString("idTransacao", null);
        numeroTicket = json.isNull("numeroTicket") ? null : json.optString("numeroTicket", null);
        // Dates are kept as the gateway sent them, with no check of their format.
        dataEntrada = json.isNull("dataEntrada") ? null : json.optString("dataEntrada", null);
        dataPagamento = json.isNull("dataPagamento") ? null : json.optString("dataPagamento", null);
        // The only number; a missing valorPago reads as 0, which cannot be told apart from a
        // receipt of zero.
        valorPago = (float) json.optDouble("valorPago", 0);
        cartaoMascarado = json.isNull("cartaoMascarado") ? null : json.optString("cartaoMascarado", null);
        bandeiraCartao = json.isNull("bandeiraCartao") ? null : json.optString("bandeiraCartao", null);
        documento = json.isNull("documento") ? null : json.optString("documento", null);
        nomeEstabelecimento = json.isNull("nomeEstabelecimento") ? null : json.optString("nomeEstabelecimento", null);
        cnpjEstabelecimento = json.isNull("cnpjEstabelecimento") ? null : json.optString("cnpjEstabelecimento", null);
        codigoAutorizacao = json.isNull("codigoAutorizacao") ? null : json.optString("codigoAutorizacao", null);
        nsu = json.isNull("nsu") ? null : json.optString("nsu", null);
    }

    /**
     * Reads in the order writeToParcel writes: four strings, the float, then seven strings. Moving
     * valorPago on one side only would misread every field after it.
     */
    protected ReciboNeposData(Parcel in) {
        idTransacao = in.readString();
        numeroTicket = in.readString();
        dataEntrada = in.readString();
        dataPagamento = in.readString();
        valorPago = in.readFloat();
        cartaoMascarado = in.readString();
        bandeiraCartao = in.readString();
        documento = in.readString();
        nomeEstabelecimento = in.readString();
        cnpjEstabelecimento = in.readString();
        codigoAutorizacao = in.readString();
        nsu = in.readString();
    }

    /**
     * Strings may be null; writeString accepts null and readString returns it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idTransacao);
        dest.writeString(numeroTicket);
        dest.writeString(dataEntrada);
        dest.writeString(dataPagamento);
        dest.writeFloat(valorPago);
        dest.writeString(cartaoMascarado);
        dest.writeString(bandeiraCartao);
        dest.writeString(documento);
        dest.writeString(nomeEstabelecimento);
        dest.writeString(cnpjEstabelecimento);
        dest.writeString(codigoAutorizacao);
        dest.writeString(nsu);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReciboNeposData> CREATOR = new Creator<ReciboNeposData>() {
        @Override
        public ReciboNeposData createFromParcel(Parcel in) {
            return new ReciboNeposData(in);
        }

        @Override
        public ReciboNeposData[] newArray(int size) {
            return new ReciboNeposData[size];
        }
    };
}
