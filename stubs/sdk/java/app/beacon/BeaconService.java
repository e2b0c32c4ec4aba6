/*
 * STAND-IN for the beacon radio (a device: Bluetooth LE scanning) behind the beacon SDK, which
 * is not served. It answers BeaconManager's Messages: it remembers the monitored and ranged
 * regions, tells a monitored region's listener when the beacons in range make it entered or
 * left, and reports to a ranged region the beacons in range that belong to it, when ranging
 * starts and whenever the beacons in range change. The beacons in range are the ones a test (or
 * a tried run) places with place(); clear() takes them away.
 */
package app.beacon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BeaconService {

    public static final int START_RANGING = 1;
    public static final int STOP_RANGING = 2;
    public static final int RANGING_RESPONSE = 3;
    public static final int START_MONITORING = 4;
    public static final int MONITORING_RESPONSE = 6;

    /** A region someone asked about, where to answer and (monitoring) whether it is entered. */
    private static final class Watch {
        final BeaconRegion region;
        final Messenger replyTo;
        boolean inside;

        Watch(BeaconRegion region, Messenger replyTo) {
            this.region = region;
            this.replyTo = replyTo;
        }
    }

    private static final List<BeaconInfo> inRange = new ArrayList<BeaconInfo>();
    private static final Map<String, Watch> monitored = new LinkedHashMap<String, Watch>();
    private static final Map<String, Watch> ranged = new LinkedHashMap<String, Watch>();
    private static Messenger messenger;

    private BeaconService() {
    }

    /** The service's end of the connection. */
    static synchronized Messenger messenger() {
        if (messenger == null) {
            messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    onRequest(message);
                }
            });
        }
        return messenger;
    }

    /** Puts a beacon in range (replacing one with the same UUID, major and minor). */
    public static synchronized void place(BeaconInfo beacon) {
        removeSame(beacon);
        inRange.add(beacon);
        changed();
    }

    /** No beacon in range any more. */
    public static synchronized void clear() {
        inRange.clear();
        changed();
    }

    private static void removeSame(BeaconInfo beacon) {
        for (int i = inRange.size() - 1; i >= 0; i--) {
            BeaconInfo other = inRange.get(i);
            if (other.proximityUuid.equals(beacon.proximityUuid) && other.major == beacon.major && other.minor == beacon.minor) {
                inRange.remove(i);
            }
        }
    }

    static synchronized void onRequest(Message message) {
        Bundle data = message.getData();
        data.setClassLoader(BeaconRegion.class.getClassLoader());

        switch (message.what) {
            case START_MONITORING: {
                BeaconRegion region = data.getParcelable("region");
                Watch watch = new Watch(region, message.replyTo);
                monitored.put(region.identifier, watch);
                // A region already entered when monitoring starts is reported at once.
                if (!beaconsIn(region).isEmpty()) {
                    watch.inside = true;
                    reply(watch, MONITORING_RESPONSE, true, null);
                }
                break;
            }
            case START_RANGING: {
                BeaconRegion region = data.getParcelable("region");
                Watch watch = new Watch(region, message.replyTo);
                ranged.put(region.identifier, watch);
                reply(watch, RANGING_RESPONSE, true, beaconsIn(region));
                break;
            }
            case STOP_RANGING:
                ranged.remove(data.getString("regionId"));
                break;
            default:
                break;
        }
    }

    private static void changed() {
        for (Watch watch : monitored.values()) {
            boolean inside = !beaconsIn(watch.region).isEmpty();
            if (inside != watch.inside) {
                watch.inside = inside;
                reply(watch, MONITORING_RESPONSE, inside, null);
            }
        }
        for (Watch watch : new ArrayList<Watch>(ranged.values())) {
            reply(watch, RANGING_RESPONSE, true, beaconsIn(watch.region));
        }
    }

    private static ArrayList<BeaconInfo> beaconsIn(BeaconRegion region) {
        ArrayList<BeaconInfo> found = new ArrayList<BeaconInfo>();
        for (BeaconInfo beacon : inRange) {
            if (region.contains(beacon)) found.add(beacon);
        }
        return found;
    }

    private static void reply(Watch watch, int what, boolean inside, ArrayList<BeaconInfo> beacons) {
        if (watch.replyTo == null) return;
        Message answer = Message.obtain(null, what);
        answer.getData().putString("regionId", watch.region.identifier);
        answer.getData().putBoolean("inside", inside);
        if (beacons != null) answer.getData().putParcelableArrayList("beacons", beacons);
        try {
            watch.replyTo.send(answer);
        } catch (RemoteException e) {
            // The app side is gone: nobody to tell.
        }
    }
}
