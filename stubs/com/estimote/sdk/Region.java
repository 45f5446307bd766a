// Stand-in for com.estimote.sdk.Region (Estimote SDK 0.x, not served here): a beacon region, identified by
// the app's identifier and matching a proximity UUID with optional major/minor numbers.
package com.estimote.sdk;

public class Region {
    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    boolean matches(Beacon beacon) {
        return beacon.getProximityUUID().equalsIgnoreCase(proximityUUID) && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "Region{identifier='" + identifier + "', proximityUUID=" + proximityUUID + ", major=" + major
                + ", minor=" + minor + "}";
    }
}
