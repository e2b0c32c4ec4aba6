/*
 * Parcelable holder for a string array and an int code, written in SafeParcel form with code as
 * field 2 and values as field 3. CREATOR rebuilds it.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;
import util.DateUtils2;
import safeparcel.AbstractSafeParcelable;

public final class StringArrayParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StringArrayParcel> CREATOR = new StringArrayParcelCreator();
    public int code;
    public String[] values;

    public StringArrayParcel() {
    }

    public StringArrayParcel(String[] values, int code) {
        this.code = code;
        this.values = values;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned start must be passed to finishObjectHeader, so every field is written
        // between these two calls.
        int start = DateUtils2.beginObjectHeader(parcel, 20293);
        DateUtils2.writeInt(parcel, 2, this.code);
        DateUtils2.writeStringArray(parcel, 3, this.values);
        DateUtils2.finishObjectHeader(parcel, start);
    }
}
