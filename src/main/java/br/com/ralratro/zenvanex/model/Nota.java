package br.com.ralratro.zenvanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A receipt sent to a promotion ("nota_promo"). tipo 0 is a photo (url = the image), tipo 1 an
 * electronic receipt (url = "url_nfe"). Dates are already formatted for display; dataDecisao is
 * null while the receipt is still being evaluated, and reprovacao holds the rejection reason.
 */
public class Nota implements Parcelable {

    public long id;
    public String dataEnvio;
    public int tipo;
    public String url;
    public String reprovacao;
    public String dataDecisao;
    public boolean aprovada;

    public Nota() {
    }

    protected Nota(Parcel in) {
        id = in.readLong();
        dataEnvio = in.readString();
        tipo = in.readInt();
        url = in.readString();
        reprovacao = in.readString();
        dataDecisao = in.readString();
        aprovada = in.readByte() != 0;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAprovado() {
        return aprovada;
    }

    public String getDataEnvio() {
        return dataEnvio;
    }

    public String getDataDecisao() {
        return dataDecisao;
    }

    /** Rejection reason; "" when the server gave none, so the screens can lower-case it. */
    public String getMotivo() {
        return reprovacao == null ? "" : reprovacao;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(dataEnvio);
        dest.writeInt(tipo);
        dest.writeString(url);
        dest.writeString(reprovacao);
        dest.writeString(dataDecisao);
        dest.writeByte((byte) (aprovada ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Nota> CREATOR = new Creator<Nota>() {
        @Override
        public Nota createFromParcel(Parcel in) {
            return new Nota(in);
        }

        @Override
        public Nota[] newArray(int size) {
            return new Nota[size];
        }
    };
}
