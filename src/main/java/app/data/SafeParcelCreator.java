/*
 * Rebuilds a SafeParcelResult from a Parcel by reading tagged fields in a loop until the read
 * position reaches end, choosing a reader for each field by its id. Every field starts at a
 * default of 0, null or false, so fields missing from the parcel reach the constructor unchanged.
 * Field order in the parcel does not matter, and a repeated id overwrites the earlier value.
 */
package app.data;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SafeParcelCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // Returns a SafeParcelResult array of the requested size with every slot null.
        return new SafeParcelResult[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.s(parcel);
        // These defaults stand in for omitted fields; for example, a parcel with no id 18 leaves
        // value at 0.0.
        int type = 0;
        Point[] points = null;
        double value = 0.0d;
        String primaryText = null;
        String secondaryText = null;
        Segment segment = null;
        Marker marker = null;
        Options options = null;
        Tile tile = null;
        Overlay overlay = null;
        AnalyticsHelper analyticsHelper = null;
        Session session = null;
        Label label = null;
        Bounds bounds = null;
        boolean flag = false;
        int subtype = 0;
        byte[] bytes = null;
        // The loop ends only when dataPosition reaches end, so every branch must move the read
        // position forward.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch ((char) header) {
                case 2:
                    type = SafeParcelReader.o(parcel, header);
                    break;
                case 3:
                    primaryText = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    secondaryText = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    subtype = SafeParcelReader.o(parcel, header);
                    break;
                case 6:
                    // Id 6 is an array of Points, each built with Point.CREATOR.
                    points = SafeParcelReader.createTypedArray(parcel, header, Point.CREATOR);
                    break;
                case 7:
                    // Ids 7 through 15 each hold one nested object, read with that type's own
                    // CREATOR.
                    segment = SafeParcelReader.createParcelable(parcel, header, Segment.CREATOR);
                    break;
                case 8:
                    marker = SafeParcelReader.createParcelable(parcel, header, Marker.CREATOR);
                    break;
                case 9:
                    options = SafeParcelReader.createParcelable(parcel, header, Options.CREATOR);
                    break;
                case 10:
                    tile = SafeParcelReader.createParcelable(parcel, header, Tile.CREATOR);
                    break;
                case 11:
                    overlay = SafeParcelReader.createParcelable(parcel, header, Overlay.CREATOR);
                    break;
                case 12:
                    analyticsHelper = SafeParcelReader.createParcelable(parcel, header, AnalyticsHelper.CREATOR);
                    break;
                case 13:
                    session = SafeParcelReader.createParcelable(parcel, header, Session.CREATOR);
                    break;
                case 14:
                    label = SafeParcelReader.createParcelable(parcel, header, Label.CREATOR);
                    break;
                case 15:
                    bounds = SafeParcelReader.createParcelable(parcel, header, Bounds.CREATOR);
                    break;
                case 16:
                    bytes = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 17:
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 18:
                    value = SafeParcelReader.readDouble(parcel, header);
                    break;
                // Any other id, including 1 and ids above 18, takes this branch and sets no field.
                default:
                    SafeParcelReader.r(parcel, header);
                    break;
            }
        }
        SafeParcelReader.h(parcel, end);
        // The constructor's argument order differs from field-id order: subtype is fourth, and
        // bytes, flag and value come last. Any change must keep these positions aligned.
        return new SafeParcelResult(type, primaryText, secondaryText, subtype, points, segment, marker, options, tile, overlay, analyticsHelper, session, label, bounds, bytes, flag, value);
    }
}
