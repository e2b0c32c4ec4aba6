package br.com.ralratro.zenvanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the photo-sending instructions (InstrucoesActivity / InstrucaoFragment): an image,
 * an optional title (string resource, 0 = none) and a description. selecionada marks the page the
 * pager shows; cancelable on the first page lets the user leave the instructions.
 */
public class Instrucao implements Parcelable {

    public int imagem;
    public int titulo;
    public String descricao = "";
    public boolean selecionada;
    public boolean cancelable;

    public Instrucao() {
    }

    protected Instrucao(Parcel in) {
        imagem = in.readInt();
        titulo = in.readInt();
        descricao = in.readString();
        selecionada = in.readByte() != 0;
        cancelable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imagem);
        dest.writeInt(titulo);
        dest.writeString(descricao);
        dest.writeByte((byte) (selecionada ? 1 : 0));
        dest.writeByte((byte) (cancelable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Instrucao> CREATOR = new Creator<Instrucao>() {
        @Override
        public Instrucao createFromParcel(Parcel in) {
            return new Instrucao(in);
        }

        @Override
        public Instrucao[] newArray(int size) {
            return new Instrucao[size];
        }
    };
}
