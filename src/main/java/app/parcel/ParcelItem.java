package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A barcode read by the camera scanners, returned to the calling screen as the "Barcode" extra:
 * the raw value, the display value and the ML Kit value type (Barcode.TYPE_*: 2 e-mail, 4 phone,
 * 6 SMS, 7 text, 8 URL...).
 */
public final class ParcelItem implements Parcelable {
  public final String rawValue;
  public final String value;
  public final int format;

  /**
   * Argument order (rawValue, format, value) differs from the field and parcel order.
   */
  public ParcelItem(String rawValue, int format, String value) {
    this.rawValue = rawValue;
    this.value = value;
    this.format = format;
  }

  public ParcelItem(Parcel parcel) {
    super();
    
    // Reads must follow the write order in writeToParcel (rawValue, value, format), or the fields
    // come back shuffled.
    this.rawValue = parcel.readString();
    this.value = parcel.readString();
    this.format = parcel.readInt();
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(rawValue);
    parcel.writeString(value);
    parcel.writeInt(format);
  }

  public static final Parcelable.Creator<ParcelItem> CREATOR = new Parcelable.Creator() {
    @Override
    public final Object createFromParcel(Parcel parcel) {
      return new ParcelItem(parcel);
    }
    
    @Override
    public final Object[] newArray(int i) {
      return new ParcelItem[i];
    }
  };
}
