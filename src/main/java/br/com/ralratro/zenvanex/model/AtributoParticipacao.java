package br.com.ralratro.zenvanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a promotion's participation status ("status_easy_promo.itens": nome/valor, plus the
 * observation and print message lines), shown as a name/value row on the promotion screen.
 */
public class AtributoParticipacao implements Parcelable {

    public String nome;
    public String valor;

    public AtributoParticipacao() {
    }

    protected AtributoParticipacao(Parcel in) {
        nome = in.readString();
        valor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nome);
        dest.writeString(valor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AtributoParticipacao> CREATOR = new Creator<AtributoParticipacao>() {
        @Override
        public AtributoParticipacao createFromParcel(Parcel in) {
            return new AtributoParticipacao(in);
        }

        @Override
        public AtributoParticipacao[] newArray(int size) {
            return new AtributoParticipacao[size];
        }
    };
}
