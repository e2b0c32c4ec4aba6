/*
 * Holds one scanned receipt in two shapes: the JSON constructor reads the gateway's verdict,
 * toJson builds the request body, and the Parcel constructor with writeToParcel carry the item
 * between Android components. Only codigo goes out in toJson, so the verdict fields come only from
 * the gateway.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase receipt scanned for a "cupom fiscal" discount: the QR content sent to WPS, and the
 * gateway's verdict on it (valid or not, its message and the amount it counts).
 */
public class ParkingTicketItem implements Parcelable {

    public String codigo;
    public boolean valido;
    public String mensagem;
    public float valor;

    public ParkingTicketItem() {
    }

    public ParkingTicketItem(JSONObject json) {
        // isNull is true for both a missing key and a JSON null, so either leaves codigo null
        // instead of the text "null"; mensagem uses the same guard.
        codigo = json.isNull("codigo") ? null : json.optString("codigo", null);
        // A missing valido reads as false, so an absent verdict counts as not valid.
        valido = json.optBoolean("valido");
        mensagem = json.isNull("mensagem") ? null : json.optString("mensagem", null);
        valor = (float) json.optDouble("valor", 0);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("codigo", codigo);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    protected ParkingTicketItem(Parcel in) {
        codigo = in.readString();
        valido = in.readByte() != 0;
        mensagem = in.readString();
        valor = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeByte((byte) (valido ? 1 : 0));
        dest.writeString(mensagem);
        dest.writeFloat(valor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParkingTicketItem> CREATOR = new Creator<ParkingTicketItem>() {
        @Override
        public ParkingTicketItem createFromParcel(Parcel in) {
            return new ParkingTicketItem(in);
        }

        @Override
        public ParkingTicketItem[] newArray(int size) {
            return new ParkingTicketItem[size];
        }
    };
}
