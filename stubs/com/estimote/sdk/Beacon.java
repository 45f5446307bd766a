// Stand-in for com.estimote.sdk.Beacon (Estimote SDK 0.x, not served here): a beacon seen while ranging,
// with the calibrated power at 1 m and the received signal strength, both in dBm.
package com.estimote.sdk;

public class Beacon {
    private final String proximityUUID;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    public Beacon(String proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    String getProximityUUID() {
        return proximityUUID;
    }

    int getMajor() {
        return major;
    }

    int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "Beacon{proximityUUID=" + proximityUUID + ", major=" + major + ", minor=" + minor
                + ", measuredPower=" + measuredPower + ", rssi=" + rssi + "}";
    }
}
