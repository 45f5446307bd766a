// Stand-in for com.estimote.sdk.Utils (Estimote SDK 0.x, not served here): the proximity of a beacon,
// estimated from its measured power and rssi.
package com.estimote.sdk;

public class Utils {
    private Utils() {
    }

    public enum Proximity {
        UNKNOWN, IMMEDIATE, NEAR, FAR
    }

    /**
     * Estimates the distance to the beacon in metres with the log-distance path loss model
     * (free space, exponent 2): d = 10 ^ ((measuredPower - rssi) / 20), and buckets it:
     * under 0.5 m IMMEDIATE, up to 3 m NEAR, beyond FAR; no signal (rssi 0) is UNKNOWN.
     */
    public static Proximity computeProximity(Beacon beacon) {
        if (beacon.getRssi() == 0) {
            return Proximity.UNKNOWN;
        }
        double distance = Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
        if (distance < 0.5) {
            return Proximity.IMMEDIATE;
        }
        if (distance <= 3.0) {
            return Proximity.NEAR;
        }
        return Proximity.FAR;
    }
}
