/*
 * STAND-IN for the beacon radio SDK (a device: Bluetooth LE scanning), which is not served.
 * Only what the app uses: connect to the radio's service, then talk to it with Messages through
 * serviceMessenger (4 = start monitoring "region", 1 = start ranging "region", 2 = stop ranging
 * "regionId", each answered through replyMessenger). The answers reach monitoringListener (the
 * monitored region entered or left) and rangingListener (the beacons of a ranged region). The
 * radio itself is BeaconService, where a test places the beacons in range.
 */
package app.beacon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion();

        void onExitedRegion();
    }

    public interface RangingListener {
        void onBeaconsDiscovered(List beacons);
    }

    public final Context context;
    /** The radio service's messenger; null until connect() has completed. */
    public Messenger serviceMessenger;
    /** Where the service answers (set as replyTo of the requests). */
    public final Messenger replyMessenger;
    public final Set<String> monitoredRegionIds = new HashSet<String>();
    public final Set<String> rangedRegionIds = new HashSet<String>();
    public MonitoringListener monitoringListener;
    public RangingListener rangingListener;

    public BeaconManager(Context context) {
        this.context = context.getApplicationContext();
        this.replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                onReply(message);
            }
        });
    }

    /** Binds to the radio's service; as on a device the callback comes later, on the main thread. */
    public void connect(final ServiceReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                serviceMessenger = BeaconService.messenger();
                callback.onServiceReady();
            }
        });
    }

    void onReply(Message message) {
        Bundle data = message.getData();
        data.setClassLoader(BeaconInfo.class.getClassLoader());
        String regionId = data.getString("regionId");

        switch (message.what) {
            case BeaconService.RANGING_RESPONSE:
                if (rangingListener != null && rangedRegionIds.contains(regionId)) {
                    List<BeaconInfo> beacons = data.getParcelableArrayList("beacons");
                    rangingListener.onBeaconsDiscovered(beacons);
                }
                break;
            case BeaconService.MONITORING_RESPONSE:
                if (monitoringListener != null && monitoredRegionIds.contains(regionId)) {
                    if (data.getBoolean("inside")) monitoringListener.onEnteredRegion();
                    else monitoringListener.onExitedRegion();
                }
                break;
            default:
                break;
        }
    }
}
