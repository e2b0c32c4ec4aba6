/*
 * Describes a parking coupon that can be passed between Android components as a Parcel. On demand,
 * the coupon is turned into a WPS promotion that carries its discount id and title. Only idCupom,
 * idDescontoWps and titulo have setters; the other fields are filled only when an instance is read
 * from a Parcel.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parking coupon of the host app. Applying it gives the WPS discount idDescontoWps to the
 * ticket; a coupon without a discount (0) is only shown.
 */
public class MBCupomEstacionamentoWPS implements Parcelable {

    private String idCupom;
    private int idDescontoWps;
    private String titulo;
    private String descricao;
    private String urlImagem;
    private String dataFim;

    public MBCupomEstacionamentoWPS() {
    }

    /**
     * The order must match writeToParcel: five strings with the int discount id second. A mismatch
     * shifts every later field.
     */
    protected MBCupomEstacionamentoWPS(Parcel in) {
        idCupom = in.readString();
        idDescontoWps = in.readInt();
        titulo = in.readString();
        descricao = in.readString();
        urlImagem = in.readString();
        dataFim = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idCupom);
        dest.writeInt(idDescontoWps);
        dest.writeString(titulo);
        dest.writeString(descricao);
        dest.writeString(urlImagem);
        dest.writeString(dataFim);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MBCupomEstacionamentoWPS> CREATOR = new Creator<MBCupomEstacionamentoWPS>() {
        @Override
        public MBCupomEstacionamentoWPS createFromParcel(Parcel in) {
            return new MBCupomEstacionamentoWPS(in);
        }

        @Override
        public MBCupomEstacionamentoWPS[] newArray(int size) {
            return new MBCupomEstacionamentoWPS[size];
        }
    };

    /**
     * The WPS discount this coupon gives, as a promotion to put on the ticket; null when the
     * coupon carries no discount.
     */
    public PromocaoEstacionamentoWPS getPromocaoDoCupomSeHouver() {
        // Zero, which is the default after the no-arg constructor, and any negative id both mean
        // the coupon gives no discount.
        if (idDescontoWps <= 0) {
            return null;
        }
        // A new object is built on each call with only the id and title set. For example,
        // idDescontoWps 37 with titulo "Cupom" gives a promotion with id 37 titled "Cupom".
        PromocaoEstacionamentoWPS promocao = new PromocaoEstacionamentoWPS();
        promocao.setIdPromocao(idDescontoWps);
        promocao.setTitulo(titulo);
        return promocao;
    }

    public String getIdCupom() {
        return idCupom;
    }

    public void setIdCupom(String idCupom) {
        this.idCupom = idCupom;
    }

    public int getIdDescontoWps() {
        return idDescontoWps;
    }

    public void setIdDescontoWps(int idDescontoWps) {
        this.idDescontoWps = idDescontoWps;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public String getDataFim() {
        return dataFim;
    }
}
