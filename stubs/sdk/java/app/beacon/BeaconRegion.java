/*
 * STAND-IN for the beacon radio SDK (a device: Bluetooth LE scanning), which is not served.
 * Only what the app uses. A region names the beacons it covers by proximity UUID and, when
 * given, major and minor; see BeaconService for how a test places beacons.
 */
package app.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public final class BeaconRegion implements Parcelable {

    public final String identifier;
    public final UUID proximityUuid;
    /** null = any. */
    public final Integer major;
    public final Integer minor;

    public BeaconRegion(String identifier, UUID proximityUuid, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }

    /** The beacon belongs to this region. */
    public boolean contains(BeaconInfo beacon) {
        return (proximityUuid == null || proximityUuid.equals(beacon.proximityUuid))
                && (major == null || major == beacon.major)
                && (minor == null || minor == beacon.minor);
    }

    @Override
    public String toString() {
        return "BeaconRegion{" + identifier + ", " + proximityUuid + ", " + major + ", " + minor + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(proximityUuid == null ? null : proximityUuid.toString());
        dest.writeValue(major);
        dest.writeValue(minor);
    }

    public static final Creator<BeaconRegion> CREATOR = new Creator<BeaconRegion>() {
        @Override
        public BeaconRegion createFromParcel(Parcel source) {
            String identifier = source.readString();
            String uuid = source.readString();
            Integer major = (Integer) source.readValue(Integer.class.getClassLoader());
            Integer minor = (Integer) source.readValue(Integer.class.getClassLoader());
            return new BeaconRegion(identifier, uuid == null ? null : UUID.fromString(uuid), major, minor);
        }

        @Override
        public BeaconRegion[] newArray(int size) {
            return new BeaconRegion[size];
        }
    };
}
