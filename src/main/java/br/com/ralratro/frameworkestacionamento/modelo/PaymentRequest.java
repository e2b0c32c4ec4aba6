/*
 * Carries a Pix transaction and its ticket between Android components. It has no JSON constructor:
 * the public fields are assigned directly, and the Parcel constructor and writeToParcel copy them
 * in one fixed order, with the nested ticket first.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A WPS Pix transaction for a ticket: its id (polled for the payment status), the Pix code to
 * copy, when it expires and until when the car may leave once it is paid.
 */
public class PaymentRequest implements Parcelable {

    public ParkingTicketState ticket;
    public String idTransacao;
    public String codigoPix;
    public String descricao;
    public String status;
    public Date dataVencimento;
    public Date saidaAte;

    public PaymentRequest() {
    }

    protected PaymentRequest(Parcel in) {
        // The ticket is rebuilt through ParkingTicketState's class loader; a ticket written as
        // null reads back null.
        ticket = in.readParcelable(ParkingTicketState.class.getClassLoader());
        idTransacao = in.readString();
        codigoPix = in.readString();
        descricao = in.readString();
        status = in.readString();
        // Each date travels as epoch milliseconds, with -1 for null; the two longs must stay in
        // the written order, dataVencimento before saidaAte.
        long vencimento = in.readLong();
        dataVencimento = vencimento != -1 ? new Date(vencimento) : null;
        long saida = in.readLong();
        saidaAte = saida != -1 ? new Date(saida) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(ticket, flags);
        dest.writeString(idTransacao);
        dest.writeString(codigoPix);
        dest.writeString(descricao);
        dest.writeString(status);
        dest.writeLong(dataVencimento != null ? dataVencimento.getTime() : -1);
        dest.writeLong(saidaAte != null ? saidaAte.getTime() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentRequest> CREATOR = new Creator<PaymentRequest>() {
        @Override
        public PaymentRequest createFromParcel(Parcel in) {
            return new PaymentRequest(in);
        }

        @Override
        public PaymentRequest[] newArray(int size) {
            return new PaymentRequest[size];
        }
    };
}
