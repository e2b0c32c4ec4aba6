/*
 * Carries one WPS ticket from the gateway's JSON into the app and between Android components. The
 * JSON constructor fills every field but promocao, which it leaves null. The Parcel constructor
 * and writeToParcel copy all fields, promocao and the receipt list included, in one fixed order.
 * Missing numbers read as 0 and missing texts as null, so a sparse answer still builds an object.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A WPS ticket as the gateway computes it (amounts in cents): the amount before and after the
 * applied promotion, the receipts scanned for a "cupom fiscal" discount and whether the discount
 * can be activated.
 */
public class ParkingTicketState implements Parcelable {

    public String codigo;
    public String placa;
    public int garagemId;
    public Date dataEntrada;
    public int valorTicket;
    public int valorOriginal;
    public int valorDesconto;
    public int valorTotal;
    public int valorPago;
    public int quantidadeDescontos;
    public int contador;
    public boolean descontoAtivavel;
    public String observacao;
    public PromocaoEstacionamentoWPS promocao;
    public ArrayList<ParkingTicketItem> itens;

    public ParkingTicketState() {
    }

    public ParkingTicketState(JSONObject json) {
        codigo = json.isNull("codigo") ? null : json.optString("codigo", null);
        placa = json.isNull("placa") ? null : json.optString("placa", null);
        // The JSON key is idGaragem while the field is garagemId; a missing key gives 0.
        garagemId = json.optInt("idGaragem");
        String entrada = json.optString("dataEntrada", null);
        // optString with a null default returns null only for an absent key; the isNull test also
        // skips a JSON null. The pattern has no zone, so the time is read in the device's default
        // time zone. parse(String) accepts a matching prefix, so trailing fraction or offset text
        // is ignored, while any other mismatch leaves dataEntrada null.
        if (entrada != null && !json.isNull("dataEntrada")) {
            try {
                dataEntrada = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(entrada);
            } catch (ParseException e) {
                dataEntrada = null;
            }
        }
        valorTicket = json.optInt("valorTicket");
        valorOriginal = json.optInt("valorOriginal");
        valorDesconto = json.optInt("valorDesconto");
        valorTotal = json.optInt("valorTotal");
        valorPago = json.optInt("valorPago");
        quantidadeDescontos = json.optInt("quantidadeDescontos");
        contador = json.optInt("contador");
        descontoAtivavel = json.optBoolean("descontoAtivavel");
        observacao = json.isNull("observacao") ? null : json.optString("observacao", null);
        // itens stays null when the key is absent or not an array, and becomes an empty list for
        // an empty array, so the two cases differ for callers.
        JSONArray itensJson = json.optJSONArray("itens");
        if (itensJson != null) {
            itens = new ArrayList<>();
            for (int i = 0; i < itensJson.length(); i++) {
                itens.add(new ParkingTicketItem(itensJson.optJSONObject(i)));
            }
        }
    }

    /**
     * Takes epoch milliseconds, for an entry time held as a number rather than parsed text.
     */
    public void setDataEntrada(long dataEntrada) {
        this.dataEntrada = new Date(dataEntrada);
    }

    protected ParkingTicketState(Parcel in) {
        codigo = in.readString();
        placa = in.readString();
        garagemId = in.readInt();
        // -1 stands for a null entry time, matching writeToParcel.
        long entrada = in.readLong();
        dataEntrada = entrada != -1 ? new Date(entrada) : null;
        valorTicket = in.readInt();
        valorOriginal = in.readInt();
        valorDesconto = in.readInt();
        valorTotal = in.readInt();
        valorPago = in.readInt();
        quantidadeDescontos = in.readInt();
        contador = in.readInt();
        descontoAtivavel = in.readByte() != 0;
        observacao = in.readString();
        // writeParcelable records the class name first, so a class loader is needed to rebuild the
        // promotion; a null promocao comes back null.
        promocao = in.readParcelable(PromocaoEstacionamentoWPS.class.getClassLoader());
        itens = in.createTypedArrayList(ParkingTicketItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(placa);
        dest.writeInt(garagemId);
        dest.writeLong(dataEntrada != null ? dataEntrada.getTime() : -1);
        dest.writeInt(valorTicket);
        dest.writeInt(valorOriginal);
        dest.writeInt(valorDesconto);
        dest.writeInt(valorTotal);
        dest.writeInt(valorPago);
        dest.writeInt(quantidadeDescontos);
        dest.writeInt(contador);
        dest.writeByte((byte) (descontoAtivavel ? 1 : 0));
        dest.writeString(observacao);
        dest.writeParcelable(promocao, flags);
        // writeTypedList with the matching createTypedArrayList on read keeps a null itens null
        // and an empty one empty.
        dest.writeTypedList(itens);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParkingTicketState> CREATOR = new Creator<ParkingTicketState>() {
        @Override
        public ParkingTicketState createFromParcel(Parcel in) {
            return new ParkingTicketState(in);
        }

        @Override
        public ParkingTicketState[] newArray(int size) {
            return new ParkingTicketState[size];
        }
    };
}
