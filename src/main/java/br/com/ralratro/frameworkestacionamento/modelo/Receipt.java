package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Linkc answer to a ticket payment: the amount paid (text, reais), the payer's document and,
 * when the card was saved, the gateway's encrypted card.
 */
public class Receipt implements Parcelable {

    public String valor;
    public String documento;
    public String encryptedCard;

    public Receipt() {
    }

    protected Receipt(Parcel in) {
        valor = in.readString();
        documento = in.readString();
        encryptedCard = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(valor);
        dest.writeString(documento);
        dest.writeString(encryptedCard);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in);
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };
}
