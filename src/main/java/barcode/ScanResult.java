package barcode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A code read by the parking scanner, returned to the calling screen as the "Barcode" extra: the
 * code's content and its ML Kit barcode format (Barcode.FORMAT_*: 32 EAN-13, 128 ITF, 256 QR code,
 * 512 UPC-A...).
 */
public final class ScanResult implements Parcelable {
    public final String conteudo;
    public final int formato;

    public ScanResult(String conteudo, int formato) {
        this.conteudo = conteudo;
        this.formato = formato;
    }

    public ScanResult(Parcel parcel) {
        this.conteudo = parcel.readString();
        this.formato = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(conteudo);
        parcel.writeInt(formato);
    }

    public static final Parcelable.Creator<ScanResult> CREATOR = new Parcelable.Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel parcel) {
            return new ScanResult(parcel);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };
}
