/*
 * Builds once, on the first getInstance, the User-Agent text and an installation id kept in
 * private shared preferences; every later call returns the same two values. The User-Agent has the
 * shape "app name/release (package; Android release; manufacturer model)".
 */
package com.pelnenix.bearing.client.global.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.Locale;
import java.util.UUID;

/**
 * What the app says about itself to its servers: the User-Agent of its requests and the
 * identifier of this installation (the Udid header), made once and kept.
 */
public class WebServiceClientHelper {

    private static final String PREFERENCES_NAME = "pelnenix_web_service_client";
    private static final String UDID_KEY = "udid";

    private static WebServiceClientHelper instance;

    private final String userAgent;
    private final String deviceUdid;

    private WebServiceClientHelper(Context context) {
        // Locale.US keeps the formatting independent of the device locale.
        userAgent = String.format(Locale.US, "%s/%s (%s; Android %s; %s %s)",
                context.getString(R.string.app_name),
                context.getString(R.string.cc_release_version),
                context.getPackageName(),
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.MODEL);

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String udid = prefs.getString(UDID_KEY, null);
        // On first use no id is stored, so a random UUID is made and saved with apply, an
        // asynchronous write; later launches read it back, so it stays the same until the app's
        // data is cleared.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString(UDID_KEY, udid).apply();
        }
        deviceUdid = udid;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; ApplicationDelegate must
     * supply a context before the first call.
     */
    public static synchronized WebServiceClientHelper getInstance() {
        if (instance == null) {
            instance = new WebServiceClientHelper(ApplicationDelegate.getContext());
        }
        return instance;
    }

    public String userAgent() {
        return userAgent;
    }

    public String getDeviceUdid() {
        return deviceUdid;
    }
}
