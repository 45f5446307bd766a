/*
 * Subscribes and unsubscribes this device from per-event push notifications on a server through
 * Volley requests. When push is enabled it uses the android platform with the stored push token;
 * otherwise it uses the generic platform with the device UDID. A successful subscribe stores the
 * token it sent as the "apid" setting, and unsubscribing later uses that apid as a path segment of
 * the DELETE request. Event oids whose unsubscribe could not be sent, because the device was
 * offline or the request failed, wait in a static queue guarded by lock. A later subscribe to the
 * same event removes that event from the queue, and online unsubscribes or a full registration
 * pass send everything still queued.
 */
package com.pelnenix.bearing.client.notifications;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.UserProfile;
import com.pelnenix.bearing.client.notifications.push.EventPushSubscription;
import com.pelnenix.bearing.client.notifications.push.PushNotificationManager;
import com.pelnenix.bearing.client.notifications.push.sns.SnsPushProvider;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSyncHelper {

    public static final String TAG = NotificationSyncHelper.class.getSimpleName();
    /**
     * LinkedHashSet drops duplicates and keeps first-insertion order, so an oid queued several
     * times is unsubscribed once, in the order it was first queued.
     */
    private static final Set<String> unsubscribeQueue = new LinkedHashSet<String>();
    /**
     * Guards unsubscribeQueue, which both direct callers and request error callbacks change.
     */
    private static final Object lock = new Object();

    public static enum NotificationPlatform {ANDROID, GENERIC}

    /**
     * Returns null when the chosen source has no value; registerForEventNotifications stops on
     * null.
     */
    public static String getDeviceToken(NotificationPlatform platform) {
        String deviceToken = null;

        switch (platform) {
            case GENERIC:
                deviceToken = WebServiceClientHelper.getInstance().getDeviceUdid();
                break;
            case ANDROID:
                deviceToken = PreferencesHelper.getPushToken();
                break;
        }

        return deviceToken;
    }

    /**
     * True once a setting named enablePushNotifs exists, whatever its value, unlike isPushEnabled,
     * which also checks that it is enabled.
     */
    public static boolean hasRegisteredForPush() {
        return AppSetting.settingForName("enablePushNotifs") != null;
    }

    public static boolean isPushEnabled() {
        return AppSetting.settingEnabledForKey("enablePushNotifs");
    }

    private static void subscribeToNotificationsAsPlatform(final NotificationPlatform platform, final String eventOid,
                                                           final String deviceToken, final String ident) {
        // A new subscription cancels any pending unsubscribe, so a later drain cannot remove it.
        synchronized (lock) {
            if (unsubscribeQueue.contains(eventOid)) {
                unsubscribeQueue.remove(eventOid);
            }
        }

        final JSONObject jsonToPost = new JSONObject();
        try {
            jsonToPost.put("format", "js");
            // For example, ANDROID becomes "android"; Locale.US keeps the result stable across
            // device locales.
            jsonToPost.put("platform", platform.name().toLowerCase(Locale.US));
            jsonToPost.put("app_oid", CompassUriBuilder.getAppOid());
            jsonToPost.put("resource_type", "Event");
            jsonToPost.put("resource_oid", eventOid);
            jsonToPost.put("device_token", deviceToken);
            // The ident key is omitted when ident is null or empty.
            if (!TextUtils.isEmpty(ident)) {
                jsonToPost.put("ident", ident);
            }

            CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PUSH_NOTIFICATIONS);
            NetworkQueue.CCJsonObjectRequest request = new NetworkQueue.CCJsonObjectRequest(Request.Method.POST, builder.build().toString(),
                    jsonToPost, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject apid) {
                    // The response body is ignored. A success stores deviceToken as apid unless
                    // the stored value already matches, ignoring case, so apid ends up as
                    // whichever token (push token or UDID) last subscribed.
                    String oldApid = AppSetting.settingValueForName("apid");
                    if (TextUtils.isEmpty(oldApid) ||
                            !oldApid.equalsIgnoreCase(deviceToken)) {
                        AppSetting.saveSettingValueForName(deviceToken, "apid");
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A non-null networkResponse means the server answered with a status code;
                    // null means no response arrived at all.
                    if (error.networkResponse != null) {
                        CCLogger.error(TAG, "subscribeToNotificationsAsPlatform", String.format("onErrorResponse : Error on registering device with event center. platform %s, jsonToPost = %s, StatusCode = %s, Error Message = %s", platform, jsonToPost, error.networkResponse.statusCode, error.getMessage()));
                    } else {
                        CCLogger.error(TAG, "subscribeToNotificationsAsPlatform", String.format("onErrorResponse : Error connecting to server. platform %s, jsonToPost = %s, Error Message = %s", platform, jsonToPost, error.getMessage()));
                    }
                }
            });
            NetworkQueue.getInstance().addToRequestQueue(request);

        } catch (JSONException e) {
            // A subscribe that fails here or in the error listener is only logged; it is neither
            // queued nor retried.
            CCLogger.error(TAG, "subscribeToNotificationsAsPlatform", String.format("AsyncTask.doInBackground : Error on registering device with event center. platform %s, jsonToPost = %s, Error Message = %s", platform, jsonToPost, e.getMessage()), e);
        }
    }

    /**
     * Subscribes every downloaded event, then sends any queued unsubscribes; the queue is still
     * drained when the event list is empty.
     */
    public static void registerForEventNotifications() {
        List<Event> events = Event.getDownloadedEvents();
        if (events.isEmpty()) {
            processUnsubscribeQueue();
            return;
        }
        for (final Event event : events) {
            registerForEventNotifications(event.getOid());
        }
        processUnsubscribeQueue();
    }

    private static void processUnsubscribeQueue() {
        // When offline the queue is left as it is for a later call.
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            return;
        }
        List<String> pending;
        synchronized (lock) {
            // The queue is copied and cleared under the lock, and the requests go out after the
            // lock is released. An oid whose DELETE then fails is re-added by the error listener
            // for the next drain.
            pending = new ArrayList<String>(unsubscribeQueue);
            unsubscribeQueue.clear();
        }
        for (String pendingOid : pending) {
            unsubscribeFromNotificationsWithoutQueueing(pendingOid);
        }
    }

    public static boolean isAllowedPushRegistration(final String eventOid) {
        return (PreferencesHelper.hasEventOpenedBefore(eventOid));
    }

    /**
     * Only events opened before are subscribed; the platform and token follow the push setting at
     * the time of the call.
     */
    public static void registerForEventNotifications(final String eventOid) {
        if (!isAllowedPushRegistration(eventOid)) {
            return;
        }

        boolean enabled = isPushEnabled();
        NotificationPlatform platform = enabled ? NotificationPlatform.ANDROID : NotificationPlatform.GENERIC;
        String deviceToken = getDeviceToken(platform);
        String ident = fetchIdent(eventOid);

        if (deviceToken == null) {
            return;
        }

        if (enabled) {
            subscribeToNotificationsAsPlatform(NotificationPlatform.ANDROID, eventOid, deviceToken, ident);
        } else {
            subscribeToNotificationsAsPlatform(NotificationPlatform.GENERIC, eventOid, deviceToken, ident);
        }
    }

    /**
     * The authenticated app user's ident takes precedence over the event profile's ident; the
     * result is null if neither exists.
     */
    static String fetchIdent(String eventOid) {
        if (User.getInstance().isAuthenticatedAsAppUser()) {
            return User.getInstance().getIdent();
        } else if (UserProfile.hasProfileForEvent(eventOid)) {
            return UserProfile.getEventProfile(eventOid).getIdent();
        }
        return null;
    }

    public static void enablePushNotifications(boolean newValue) {
        // Saves "1" or "0", then has a PushNotificationManager built on the SNS provider turn push
        // on or off.
        AppSetting.saveSettingValueForName((newValue) ? "1" : "0", "enablePushNotifs", true);
        PushNotificationManager manager = new PushNotificationManager(
                new SnsPushProvider(ApplicationDelegate.getContext()), new EventPushSubscription());
        if (newValue) {
            manager.enablePushNotifications();
        } else {
            manager.disablePushNotifications();
        }
    }

    /**
     * Returns true only when the DELETE was sent at once. It returns false for an unopened event,
     * a missing apid or oid, or when offline, and only the offline case queues the oid.
     */
    public static boolean unsubscribeFromNotifications(final String eventOid) {
        if (!isAllowedPushRegistration(eventOid)) {
            return false;
        }

        String appId = AppSetting.settingValueForName("apid");
        // Without an apid there is no path segment that identifies what to delete.
        if (StringUtility.isNullOrEmpty(appId) || StringUtility.isNullOrEmpty(eventOid)) {
            return false;
        }

        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            synchronized (lock) {
                unsubscribeQueue.add(eventOid);
                return false;
            }
        }

        // Drains earlier queued oids before sending this one.
        processUnsubscribeQueue();
        unsubscribeFromNotificationsWithoutQueueing(eventOid);
        return true;
    }

    public static void unsubscribeFromNotificationsWithoutQueueing(final String eventOid) {
        if (!isAllowedPushRegistration(eventOid)) {
            return;
        }

        String apid = AppSetting.settingValueForName("apid");
        // The platform is chosen from the push setting at send time and then uppercased, so
        // enabled push sends "ANDROID".
        String platform = (isPushEnabled() ? "android" : "generic");

        CompassUriBuilder unsubscribeUri = NotificationSyncHelper
                .buildUnsubscribeNotificationUri(apid, eventOid, "Event");
        unsubscribeUri.appendQueryParameter("platform", platform.toUpperCase(Locale.US));
        unsubscribeUri.appendQueryParameter("app_oid", CompassUriBuilder.getAppOid());

        // The ident here comes only from User, without the event-profile fallback that fetchIdent
        // uses.
        String ident = User.getInstance().getIdent();
        if (!TextUtils.isEmpty(ident)) {
            unsubscribeUri.appendQueryParameter("ident", ident);
        }

        // A success needs no action, and apid stays stored.
        Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        };

        // Any failure, with or without a server status, puts the oid back in the queue for the
        // next drain.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                CCLogger.error(TAG, "unsubscribeFromNotifications", String.format("delegate.didFinishWithError: Error error = %s", error));
                synchronized (lock) {
                    unsubscribeQueue.add(eventOid);
                }
            }
        };

        NetworkQueue.CCStringRequest request = new NetworkQueue.CCStringRequest(Request.Method.DELETE, unsubscribeUri.build().toString(),
                responseListener, errorListener);
        NetworkQueue.getInstance().addToRequestQueue(request);
    }

    /**
     * The subscribe form sends the identifier as a device_token query parameter; the unsubscribe
     * form sends it as a path segment.
     */
    protected static CompassUriBuilder buildSubscribeNotificationUri(String deviceId, String resourceOid,
                                                                     String type) {

        return buildNotificationUri(deviceId, resourceOid, type, true);
    }

    protected static CompassUriBuilder buildUnsubscribeNotificationUri(String appId, String eventOid, String type) {
        return buildNotificationUri(appId, eventOid, type, false);
    }

    /**
     * For example, an unsubscribe with apid "abc" and oid "e1" builds <push
     * URL>/abc?resource_oid=e1&resource_type=Event&format=js, to which the caller adds platform,
     * app_oid and ident.
     */
    private static CompassUriBuilder buildNotificationUri(String idOrToken, String resourceOid, String resourceType,
                                                          boolean isSubscribe) {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PUSH_NOTIFICATIONS);
        if (isSubscribe) {
            builder.appendQueryParameter("device_token", idOrToken);
        } else {
            // appendEncodedPath adds the value without percent-encoding it.
            builder.appendEncodedPath(idOrToken);
        }
        builder.appendQueryParameter("resource_oid", resourceOid);
        builder.appendQueryParameter("resource_type", resourceType);
        builder.appendQueryParameter("format", "js");
        return builder;
    }
}
