/*
 * Wraps one WPS promotion read from JSON and passed between Android components. The JSON
 * constructor and the Parcel pair fill the same private fields, which are read through getters;
 * only the id and title have setters. isCupom tells the kind of promotion from tipo, and toString
 * gives the id alone.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A WPS parking discount, as listed by GET /2/promocoes. A "cupom fiscal" promotion is earned by
 * scanning purchase receipts until their sum reaches valorAlvo; any other one applies at once.
 */
public class PromocaoEstacionamentoWPS implements Parcelable {

    /** tipo of the promotions earned with purchase receipts */
    public static final String TIPO_CUPOM_FISCAL = "CUPOM_FISCAL";

    private int idPromocao;
    private String titulo;
    private String descricao;
    private String imagem;
    private String regulamento;
    private String tipo;
    private float valorAlvo;
    private Date dataValidade;

    public PromocaoEstacionamentoWPS() {
    }

    public PromocaoEstacionamentoWPS(JSONObject json) {
        // The gateway's key is "id"; a missing one reads as 0.
        idPromocao = json.optInt("id");
        titulo = json.isNull("titulo") ? null : json.optString("titulo", null);
        descricao = json.isNull("descricao") ? null : json.optString("descricao", null);
        imagem = json.isNull("imagem") ? null : json.optString("imagem", null);
        regulamento = json.isNull("regulamento") ? null : json.optString("regulamento", null);
        tipo = json.isNull("tipo") ? null : json.optString("tipo", null);
        // A missing valorAlvo reads as 0; the JSON double is narrowed to float.
        valorAlvo = (float) json.optDouble("valorAlvo", 0);
        String validade = json.optString("dataValidade", null);
        // Parsed like the ticket entry date: in the default time zone and ignoring trailing text,
        // with a null, absent or unparsable dataValidade left null.
        if (validade != null && !json.isNull("dataValidade")) {
            try {
                dataValidade = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(validade);
            } catch (ParseException e) {
                dataValidade = null;
            }
        }
    }

    protected PromocaoEstacionamentoWPS(Parcel in) {
        idPromocao = in.readInt();
        titulo = in.readString();
        descricao = in.readString();
        imagem = in.readString();
        regulamento = in.readString();
        tipo = in.readString();
        valorAlvo = in.readFloat();
        // -1 marks a null validity date, mirroring writeToParcel.
        long validade = in.readLong();
        dataValidade = validade != -1 ? new Date(validade) : null;
    }

    /**
     * Field order here must match the Parcel constructor exactly, since a Parcel keeps no field
     * names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idPromocao);
        dest.writeString(titulo);
        dest.writeString(descricao);
        dest.writeString(imagem);
        dest.writeString(regulamento);
        dest.writeString(tipo);
        dest.writeFloat(valorAlvo);
        dest.writeLong(dataValidade != null ? dataValidade.getTime() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PromocaoEstacionamentoWPS> CREATOR = new Creator<PromocaoEstacionamentoWPS>() {
        @Override
        public PromocaoEstacionamentoWPS createFromParcel(Parcel in) {
            return new PromocaoEstacionamentoWPS(in);
        }

        @Override
        public PromocaoEstacionamentoWPS[] newArray(int size) {
            return new PromocaoEstacionamentoWPS[size];
        }
    };

    public int getIdPromocao() {
        return idPromocao;
    }

    public void setIdPromocao(int idPromocao) {
        this.idPromocao = idPromocao;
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

    public String getImagem() {
        return imagem;
    }

    public String getRegulamento() {
        return regulamento;
    }

    /**
     * Compares ignoring case, so "cupom_fiscal" also counts; a null tipo gives false because
     * equalsIgnoreCase returns false for null.
     */
    public boolean isCupom() {
        return TIPO_CUPOM_FISCAL.equalsIgnoreCase(tipo);
    }

    public float getValorAlvo() {
        return valorAlvo;
    }

    public Date getDataValidade() {
        return dataValidade;
    }

    /**
     * Returns only the id as text, e.g. id 42 gives "42", so two promotions with different titles
     * but the same id print alike.
     */
    @Override
    public String toString() {
        return String.valueOf(idPromocao);
    }
}
