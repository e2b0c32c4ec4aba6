package br.com.ralratro.zenvanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer of a promotion's question ("pergunta.alternativas": texto/correta). The question
 * screen accepts the participation only when the chosen alternative is correta.
 */
public class Alternative implements Parcelable {

    public String texto;
    public boolean correta;

    public Alternative() {
    }

    protected Alternative(Parcel in) {
        texto = in.readString();
        correta = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(texto);
        dest.writeByte((byte) (correta ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Alternative> CREATOR = new Creator<Alternative>() {
        @Override
        public Alternative createFromParcel(Parcel in) {
            return new Alternative(in);
        }

        @Override
        public Alternative[] newArray(int size) {
            return new Alternative[size];
        }
    };
}
