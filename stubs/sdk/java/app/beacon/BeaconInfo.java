/*
 * STAND-IN for the beacon radio SDK (a device: Bluetooth LE scanning), which is not served.
 * Only what the app uses. One beacon as the radio hears it: its identity (proximity UUID, major,
 * minor), the power it says it has at 1 m and the signal strength measured now.
 */
package app.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public final class BeaconInfo implements Parcelable {

    public final UUID proximityUuid;
    public final int major;
    public final int minor;
    /** RSSI at 1 m (dBm), as the beacon advertises it. */
    public final int measuredPower;
    /** Signal strength received now (dBm). */
    public final int rssi;

    public BeaconInfo(UUID proximityUuid, int major, int minor, int measuredPower, int rssi) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "BeaconInfo{" + proximityUuid + ", " + major + "#" + minor + ", rssi " + rssi + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(proximityUuid.toString());
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(measuredPower);
        dest.writeInt(rssi);
    }

    public static final Creator<BeaconInfo> CREATOR = new Creator<BeaconInfo>() {
        @Override
        public BeaconInfo createFromParcel(Parcel source) {
            return new BeaconInfo(UUID.fromString(source.readString()), source.readInt(), source.readInt(),
                    source.readInt(), source.readInt());
        }

        @Override
        public BeaconInfo[] newArray(int size) {
            return new BeaconInfo[size];
        }
    };
}
