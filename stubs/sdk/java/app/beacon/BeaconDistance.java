/*
 * STAND-IN for the beacon radio SDK (a device: Bluetooth LE scanning), which is not served.
 * Only what the app uses: the distance estimate of a beacon heard by the radio.
 */
package app.beacon;

public final class BeaconDistance {

    private BeaconDistance() {
    }

    /**
     * Meters to the beacon, from the log-distance path-loss model (free space, n = 2):
     * 10 ^ ((measuredPower - rssi) / 20). -1 when no signal was measured.
     */
    public static Double calculate(BeaconInfo beacon) {
        if (beacon.rssi == 0) return -1.0;
        return Math.pow(10.0, (beacon.measuredPower - beacon.rssi) / 20.0);
    }
}
