package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for a name, a value and a count.
 */
public final class ParcelItem implements Parcelable {
  public final String name;
  public final String value;
  public final int count;

  /**
   * Argument order (name, count, value) differs from the field and parcel order.
   */
  public ParcelItem(String name, int count, String value) {
    this.name = name;
    this.value = value;
    this.count = count;
  }

  public ParcelItem(Parcel parcel) {
    super();
    
    // Reads must follow the write order in writeToParcel (name, value, count), or the fields come
    // back shuffled.
    this.name = parcel.readString();
    this.value = parcel.readString();
    this.count = parcel.readInt();
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(name);
    parcel.writeString(value);
    parcel.writeInt(count);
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
