/*
 * Wraps android.util.Log. Every level resolves its tag through tagOf and builds its text through
 * format, so a null or empty tag becomes "CCLogger" and a method name, when given, is put in front
 * of the message. The Class overloads tag by the class's simple name. The overloads without a tag
 * always use the default tag.
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * The app's logger: writes through {@link Log}, tagged by the calling class, with the calling
 * method (when given) in front of the message.
 */
public final class CCLogger {
    /**
     * Fallback tag for calls without a tag and for a null class or a null or empty tag.
     */
    private static final String DEFAULT_TAG = "CCLogger";

    private CCLogger() {
    }

    public static void verbose(String tag, String method, String message) {
        Log.v(tagOf(tag), format(method, message));
    }

    public static void debug(String tag, String message) {
        Log.d(tagOf(tag), format(null, message));
    }

    public static void log(String message) {
        Log.i(DEFAULT_TAG, format(null, message));
    }

    public static void log(String tag, String message) {
        Log.i(tagOf(tag), format(null, message));
    }

    public static void log(String tag, String method, String message) {
        Log.i(tagOf(tag), format(method, message));
    }

    public static void log(Class<?> clazz, String method, String message) {
        log(tagOf(clazz), method, message);
    }

    public static void warn(String message) {
        Log.w(DEFAULT_TAG, format(null, message));
    }

    public static void warn(String tag, String message) {
        Log.w(tagOf(tag), format(null, message));
    }

    public static void warn(String tag, String method, String message) {
        Log.w(tagOf(tag), format(method, message));
    }

    public static void warn(Class<?> clazz, String method, String message) {
        warn(tagOf(clazz), method, message);
    }

    public static void error(String message) {
        Log.e(DEFAULT_TAG, format(null, message));
    }

    public static void error(String message, Throwable throwable) {
        Log.e(DEFAULT_TAG, format(null, message), throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tagOf(tag), format(null, message));
    }

    public static void error(String tag, String method, String message) {
        Log.e(tagOf(tag), format(method, message));
    }

    public static void error(Class<?> clazz, String method, String message) {
        error(tagOf(clazz), method, message);
    }

    /**
     * The four-argument form always logs the full stack trace.
     */
    public static void error(String tag, String method, String message, Throwable throwable) {
        error(tag, method, message, throwable, true);
    }

    /**
     * @param logStackTrace false to log only the throwable's description, for expected failures
     *                      whose stack trace would be noise
     */
    public static void error(String tag, String method, String message, Throwable throwable, boolean logStackTrace) {
        // With a null throwable, the three-argument Log.e is used in either mode. Otherwise, when
        // stack traces are off, only the throwable's toString is appended, for example "load
        // failed (java.io.IOException: timeout)".
        if (logStackTrace || throwable == null) {
            Log.e(tagOf(tag), format(method, message), throwable);
        } else {
            Log.e(tagOf(tag), format(method, message) + " (" + throwable + ")");
        }
    }

    /**
     * Logs an error whose message is built with {@link String#format(String, Object...)}.
     */
    public static void errorFmt(String tag, String format, Object... args) {
        String message;
        // If formatting throws, for example "%d" given a string argument, the raw format string is
        // logged instead, so the error line is never lost.
        try {
            message = String.format(format, args);
        } catch (RuntimeException e) {
            message = format;
        }
        Log.e(tagOf(tag), format(null, message));
    }

    private static String tagOf(String tag) {
        return tag == null || tag.isEmpty() ? DEFAULT_TAG : tag;
    }

    private static String tagOf(Class<?> clazz) {
        // The simple name drops the package, so for example a class's log lines are tagged just
        // "CameraHandler".
        return clazz == null ? DEFAULT_TAG : clazz.getSimpleName();
    }

    private static String format(String method, String message) {
        // A null message is logged as the text "null" rather than failing.
        String text = message == null ? "null" : message;
        if (method == null || method.isEmpty()) {
            return text;
        }
        // For example, method "load" with message "done" produces "load done".
        return method + " " + text;
    }
}
