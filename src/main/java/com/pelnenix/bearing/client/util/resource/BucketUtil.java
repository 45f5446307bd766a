package com.pelnenix.bearing.client.util.resource;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.Locale;

public abstract class BucketUtil {

    private static String cachedResourceBucketName;
    private static DisplayBucket cachedResourceBucket;

    public enum DisplayBucket {
        LDPI(120),
        MDPI(160),
        HDPI(240),
        XHDPI(320),
        XXHDPI(480);

        private final int _value;

        DisplayBucket(int i) {
            _value = i;
        }

        public int value() {
            return _value;
        }

        public static DisplayBucket valueOf(int densityDpi) {
            DisplayBucket bucket;

            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    bucket = LDPI;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    bucket = MDPI;
                    break;
                case DisplayMetrics.DENSITY_TV:
                case DisplayMetrics.DENSITY_HIGH:
                    bucket = HDPI;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    bucket = XHDPI;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    bucket = XXHDPI;
                    break;
                default:
                    bucket = nearest(densityDpi);
                    break;
            }

            return bucket;
        }

        protected static DisplayBucket nearest(int densityDpi) {
            DisplayBucket bucket;
            if (densityDpi >= XXHDPI.value()) {
                bucket = XXHDPI;
            } else if (densityDpi >= XHDPI.value()) {
                bucket = XHDPI;
            } else if (densityDpi >= HDPI.value()) {
                bucket = HDPI;
            } else if (densityDpi >= MDPI.value()) {
                bucket = MDPI;
            } else {
                bucket = LDPI;
            }

            return bucket;
        }
    }

    public static String getResourceBucketDir() {
        return "drawable-" + getBucket();
    }

    public static String getServerAssetPostfix() {
        return "android-" + getBucket();
    }

    /**
     * @return String representation of the current device bucket.
     */
    static String getBucket() {
        if (cachedResourceBucketName == null) {
            cachedResourceBucketName = getDisplayBucket().toString().toLowerCase(Locale.ENGLISH);
        }
        return cachedResourceBucketName;
    }

    public static DisplayBucket getDisplayBucket() {
        if (cachedResourceBucket == null) {
            cachedResourceBucket = DisplayBucket.valueOf(ApplicationDelegate.getContext().getResources().getDisplayMetrics().densityDpi);
        }
        return cachedResourceBucket;
    }

    /**
     * Parses a string (url) that contains an android density flag e.g. :size
     * and changes it to the current density on the device. Strings without
     * the flag are returned unchanged.
     *
     * @param string The string to parse which contains the flag to replace
     * @return The new modified string
     */
    public static String parseBucketFlag(String string) {
        String parsedString = string;
        if (!TextUtils.isEmpty(string) && string.contains(":size")) {
            parsedString = string.replace(":size", getServerAssetPostfix());
        }
        return parsedString;
    }

    /**
     * Parses a string (url) that contains an android density flag for thumbnail e.g. :size
     * and changes it to the current density on the device. Strings without
     * the flag are returned unchanged.
     *
     * @param string The string to parse which contains the flag to replace
     * @return The new modified string
     */
    public static String parseThumbBucketFlag(String string) {
        String parsedString = string;
        if (!TextUtils.isEmpty(string) && string.contains(":size")) {
            parsedString = string.replace(":size", String.format("thumb-%s", getServerAssetPostfix()));
        }
        return parsedString;
    }

    public static String addBucketPrefixIfNeeded(String imgName) {
        if (imgName != null && !imgName.startsWith("drawable")) {
            imgName = getResourceBucketDir() + "/" + imgName;
        }
        return imgName;
    }

    public static boolean isHighResBucket() {
        boolean isHighRes;
        switch (getDisplayBucket()) {
            case XHDPI:
            case XXHDPI:
                isHighRes = true;
                break;
            default:
                isHighRes = false;
        }
        return isHighRes;
    }

}
