package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Linkc or Nepos parking ticket as its gateway answers a lookup: number, entry time (ISO text)
 * and amounts in reais. Linkc gives its own id and the amount due as text (valor); Nepos gives the
 * gross, discount, total and paid amounts and until when the amount is valid (validade).
 */
public class Ticket implements Parcelable {

    public String id;
    public String numero;
    public String dataEntrada;
    public String validade;
    public String valor;
    public float valorBruto;
    public float valorDesconto;
    public float valorTotal;
    public float valorPago;

    public Ticket() {
    }

    protected Ticket(Parcel in) {
        id = in.readString();
        numero = in.readString();
        dataEntrada = in.readString();
        validade = in.readString();
        valor = in.readString();
        valorBruto = in.readFloat();
        valorDesconto = in.readFloat();
        valorTotal = in.readFloat();
        valorPago = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(numero);
        dest.writeString(dataEntrada);
        dest.writeString(validade);
        dest.writeString(valor);
        dest.writeFloat(valorBruto);
        dest.writeFloat(valorDesconto);
        dest.writeFloat(valorTotal);
        dest.writeFloat(valorPago);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            return new Ticket(in);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };
}
