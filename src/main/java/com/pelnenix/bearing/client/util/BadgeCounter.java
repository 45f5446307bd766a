package com.pelnenix.bearing.client.util;

/**
 * Text of count badges.
 */
public final class BadgeCounter {

    /**
     * Counts above this show as "99+".
     */
    static final int MAX_COUNT = 99;

    private BadgeCounter() {
    }

    /**
     * @return the count as a badge shows it: "" for none, "99+" above 99
     */
    public static String getCountString(int count) {
        if (count <= 0) {
            return "";
        }
        return count > MAX_COUNT ? MAX_COUNT + "+" : Integer.toString(count);
    }
}
