// Stand-in for com.newrelic.agent.android.NewRelic (New Relic android-agent, not served here).
// New Relic is a crash/analytics service: the stand-in records and sends nothing; only crashNow
// still crashes, as the app's "simulate crash" tool expects.
package com.newrelic.agent.android;

import android.content.Context;

import java.util.Map;

public final class NewRelic {
    private NewRelic() {
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic();
    }

    public NewRelic withCrashReportingEnabled(boolean enabled) {
        return this;
    }

    public NewRelic withApplicationBuild(String buildId) {
        return this;
    }

    public void start(Context context) {
    }

    public static String startInteraction(String actionName) {
        return null;
    }

    public static void endInteraction(String id) {
    }

    public static boolean recordHandledException(Exception exception, Map<String, Object> attributes) {
        return false;
    }

    public static boolean setAttribute(String name, String value) {
        return false;
    }

    public static boolean removeAttribute(String name) {
        return false;
    }

    /**
     * Throws a RuntimeException, to test crash handling.
     */
    public static void crashNow() {
        throw new RuntimeException("This is a demonstration crash courtesy of New Relic");
    }
}
