/*
 * Holds one Linkc statement entry as six nullable strings. An entry is built either from a gateway
 * JSON object or from a Parcel, so it can travel between Android components.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A Linkc payment of the client, as listed in the Linkc statement (amount in reais as text, date as ISO text).
 */
public class ExtratoLinkcItem implements Parcelable {

    public String id;
    public String ticket;
    public String dataPagamento;
    public String valor;
    public String cartaoMascarado;
    public String documento;

    public ExtratoLinkcItem() {
    }

    /**
     * isNull is true for both a missing key and an explicit JSON null, so either case gives null.
     * Any other value is turned into text by optString; for example, a numeric valor of 12.5
     * becomes "12.5".
     */
    public ExtratoLinkcItem(JSONObject json) {
        id = json.isNull("id") ? null : json.optString("id", null);
        ticket = json.isNull("ticket") ? null : json.optString("ticket", null);
        dataPagamento = json.isNull("dataPagamento") ? null : json.optString("dataPagamento", null);
        valor = json.isNull("valor") ? null : json.optString("valor", null);
        cartaoMascarado = json.isNull("cartaoMascarado") ? null : json.optString("cartaoMascarado", null);
        documento = json.isNull("documento") ? null : json.optString("documento", null);
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them, so adding or reordering a
     * field means changing both together.
     */
    protected ExtratoLinkcItem(Parcel in) {
        id = in.readString();
        ticket = in.readString();
        dataPagamento = in.readString();
        valor = in.readString();
        cartaoMascarado = in.readString();
        documento = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ticket);
        dest.writeString(dataPagamento);
        dest.writeString(valor);
        dest.writeString(cartaoMascarado);
        dest.writeString(documento);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * Parcel.
     */
    public static final Creator<ExtratoLinkcItem> CREATOR = new Creator<ExtratoLinkcItem>() {
        @Override
        public ExtratoLinkcItem createFromParcel(Parcel in) {
            return new ExtratoLinkcItem(in);
        }

        @Override
        public ExtratoLinkcItem[] newArray(int size) {
            return new ExtratoLinkcItem[size];
        }
    };
}
