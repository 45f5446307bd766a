/*
 * Holds the callback type used to report replayed HTTP requests, and loads such callbacks by class
 * name. HttpRetryTask rebuilds a stored entry's callback through getCallbackFromName and asks it
 * whether a failed result should stay queued.
 */
package com.pelnenix.bearing.net.httpclient;

import android.text.TextUtils;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.util.CCLogger;

public abstract class HttpDispatch {
    private static final String TAG = HttpDispatch.class.getSimpleName();

    /**
     * Returns null for a null or empty name, for a class that can't be loaded or instantiated, and
     * for one that is not a Callback. newInstance needs an accessible no-argument constructor.
     */
    static Callback getCallbackFromName(String callbackClass) {

        if (TextUtils.isEmpty(callbackClass)) {
            return null;
        }

        Callback callback = null;
        try {
            Object obj = Class.forName(callbackClass).newInstance();

            if (obj instanceof Callback) {
                callback = (Callback) obj;
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            CCLogger.error(TAG, "getCallbackFromName", "Error loading callback " + callbackClass, e);
        }

        return callback;
    }

    public abstract void dispatch(Class<? extends Callback> callback);

    public static class Callback {
        public void onComplete(HttpRequestDetails initialRequest, JsonHttpResult result, boolean requestRetried) {
        }

        public void onError(HttpRequestDetails initialRequest, ErrorHttpResult result, boolean requestRetried) {
        }

        /**
         * Returns true only for the six listed codes; a null error or any other code, such as
         * ERROR_PROCESSING_ITEM or GENERIC_EXCEPTION, gives false.
         */
        public boolean shouldRetry(HttpRequestDetails initialRequest, ErrorHttpResult result) {
            HubError error = result.error;
            boolean retry = false;
            if (error == null) {
                return retry;
            } else {
                switch (error.getStatusCode()) {
                    case DEVICE_OFFLINE:
                    case UNAUTHORIZED_REQUEST:
                    case NETWORK_REQUEST_TIMEOUT:
                    case GATEWAY_TIMEOUT:
                    case CONNECT_EXCEPTION:
                    case IMAGE_UPLOAD_TIMEOUT:
                        // for above 6 errors only retry
                        retry = true;
                        break;
                }
            }
            return retry;
        }
    }
}
