package br.com.ralratro.zenvanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A promotion of the promotions module ("promo" of /promos.json and /promos/{id}.json), with its
 * "parametros_easy_promo" (how receipts are sent, rules, question, seller question, reader key)
 * and, once loaded for a signed-in user, its "status_easy_promo" (participation lines, status
 * question, coupon printing, QR code). Not the mall's model.Promocao.
 */
public class Promocao implements Parcelable {

    public long id;
    public String nome;
    public String chamada;
    public String descricao;
    /** Site of the promotion ("url") and the label of its button ("titulo_url"). */
    public String urlSite;
    public String modoUrl;
    public String textoBotaoSite;
    /** Formatted for display. */
    public String validade;
    public String urlImagem;
    public boolean participando;
    /** 2 = promotion of this module ("easy_promo": true). */
    public int tipo;
    /** 1 = QR code or photo, 2 = QR code only, 3 = photo only. */
    public int tipoEnvio;
    /** The photo must show the payment receipt too. */
    public boolean comprovante;
    /** Urls of the rules and of the questionnaire opened after joining. */
    public String regulamento;
    public String questionario;
    /** Participation closed: no joining and no new receipts. */
    public boolean ocultaBotoes;
    /** Question to answer before joining, with its alternatives. */
    public String pergunta;
    public List<Alternative> alternativas;
    public String bloqueioQrcode;
    /** Key of the receipt QR reader ("leitor_mobile.key"). */
    public String codigoQrCode;
    /** Seller-name question asked before a receipt is sent. */
    public boolean perguntaVendedor;
    public String tituloVendedor;
    public String mensagemVendedor;

    /** Participation status lines. */
    public List<AtributoParticipacao> atributosParticipacao;
    /** Status question ("palpite"): button text, title, details. */
    public boolean temPalpite;
    public String nomePalpite;
    public String tituloPalpite;
    public String descricaoPalpite;
    public boolean permiteImpressao;
    /** Lines returned by the coupon printing. */
    public List<AtributoParticipacao> impressao;
    /** Status QR code: button text, image url, message under it. */
    public boolean possuiQrcode;
    public String textoQrcode;
    public String urlQrcode;
    public String subtitulo;

    public Promocao() {
    }

    protected Promocao(Parcel in) {
        id = in.readLong();
        nome = in.readString();
        chamada = in.readString();
        descricao = in.readString();
        urlSite = in.readString();
        modoUrl = in.readString();
        textoBotaoSite = in.readString();
        validade = in.readString();
        urlImagem = in.readString();
        participando = in.readByte() != 0;
        tipo = in.readInt();
        tipoEnvio = in.readInt();
        comprovante = in.readByte() != 0;
        regulamento = in.readString();
        questionario = in.readString();
        ocultaBotoes = in.readByte() != 0;
        pergunta = in.readString();
        alternativas = in.createTypedArrayList(Alternative.CREATOR);
        bloqueioQrcode = in.readString();
        codigoQrCode = in.readString();
        perguntaVendedor = in.readByte() != 0;
        tituloVendedor = in.readString();
        mensagemVendedor = in.readString();
        atributosParticipacao = in.createTypedArrayList(AtributoParticipacao.CREATOR);
        temPalpite = in.readByte() != 0;
        nomePalpite = in.readString();
        tituloPalpite = in.readString();
        descricaoPalpite = in.readString();
        permiteImpressao = in.readByte() != 0;
        impressao = in.createTypedArrayList(AtributoParticipacao.CREATOR);
        possuiQrcode = in.readByte() != 0;
        textoQrcode = in.readString();
        urlQrcode = in.readString();
        subtitulo = in.readString();
    }

    /**
     * A promotion from the list or from the detail request carries its name and parameters; one
     * handed over with only its id (from the host app) must be loaded first.
     */
    public boolean isDetalhada() {
        return nome != null;
    }

    public boolean isParticipando() {
        return participando;
    }

    /** No more receipts can be added once the participation is closed. */
    public boolean isIncluiuNota() {
        return ocultaBotoes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nome);
        dest.writeString(chamada);
        dest.writeString(descricao);
        dest.writeString(urlSite);
        dest.writeString(modoUrl);
        dest.writeString(textoBotaoSite);
        dest.writeString(validade);
        dest.writeString(urlImagem);
        dest.writeByte((byte) (participando ? 1 : 0));
        dest.writeInt(tipo);
        dest.writeInt(tipoEnvio);
        dest.writeByte((byte) (comprovante ? 1 : 0));
        dest.writeString(regulamento);
        dest.writeString(questionario);
        dest.writeByte((byte) (ocultaBotoes ? 1 : 0));
        dest.writeString(pergunta);
        dest.writeTypedList(alternativas);
        dest.writeString(bloqueioQrcode);
        dest.writeString(codigoQrCode);
        dest.writeByte((byte) (perguntaVendedor ? 1 : 0));
        dest.writeString(tituloVendedor);
        dest.writeString(mensagemVendedor);
        dest.writeTypedList(atributosParticipacao);
        dest.writeByte((byte) (temPalpite ? 1 : 0));
        dest.writeString(nomePalpite);
        dest.writeString(tituloPalpite);
        dest.writeString(descricaoPalpite);
        dest.writeByte((byte) (permiteImpressao ? 1 : 0));
        dest.writeTypedList(impressao);
        dest.writeByte((byte) (possuiQrcode ? 1 : 0));
        dest.writeString(textoQrcode);
        dest.writeString(urlQrcode);
        dest.writeString(subtitulo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Promocao> CREATOR = new Creator<Promocao>() {
        @Override
        public Promocao createFromParcel(Parcel in) {
            return new Promocao(in);
        }

        @Override
        public Promocao[] newArray(int size) {
            return new Promocao[size];
        }
    };
}
