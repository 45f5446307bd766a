package com.pelnenix.bearing.net;

import android.text.TextUtils;

import java.util.List;

/**
 * Helpers for building network requests.
 */
public class NetworkThread {

    /**
     * @return the user ids joined with commas, or an empty string for none
     */
    public static String buildConcatenatedUserList(List<String> userIds) {
        return userIds == null ? "" : TextUtils.join(",", userIds);
    }
}
