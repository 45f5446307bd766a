/*
 * Asks the server whether this app version is still supported and opens a dialog activity when the
 * reply calls for one. checkAppVersion returns early on a disabled feature flag, an app already
 * marked unsupported, or a missing key, then queues a JSON request whose listener branches on the
 * reply's status. An unsupported reply is saved in preferences, so showUnsupportedDialog can
 * rebuild the same dialog later without a network call.
 */
package com.pelnenix.bearing.client.startup;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.dialog.AppVersionCheckerDialogActivity;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class AppVersionCheckerRequest {

    private static final String TAG = AppVersionCheckerRequest.class.getSimpleName();
    /**
     * Endpoint for the check; stays empty until the first call builds it, unless already set, and
     * is then reused on later calls.
     */
    private String url;

    public void checkAppVersion() {
        if (!ApplicationSettings.isFeatureEnabled("version_checker")) {
            return;
        }

        if (ApplicationDelegate.isAppUnsupported()) {
            return;
        }

        if (TextUtils.isEmpty(url)
            && TextUtils.isEmpty(ApplicationDelegate.getContext().getString(R.string.cc_version_check_key))) {
            // If we don't have the key set in strings.xml or the uri set in tests, don't make the request.
            return;
        }

        // Built only when nothing has set it, so a preset value takes precedence over the builder.
        if (TextUtils.isEmpty(url)) {
            url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_APP_VERSION_CHECK).toString();
        }

        // Guards against the builder producing an empty string; no request is queued then.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Volley retry policy: 8-second initial timeout and at most one retry.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(8), 1, 1f);

        NetworkQueue.CCJsonObjectRequest request = new NetworkQueue.CCJsonObjectRequest(
            url, null, getOnResponse(), getOnError());
        request.setRetryPolicy(retryPolicy);
        NetworkQueue.getInstance().addToRequestQueue(request);
    }

    /**
     * Rebuilds the dialog from the reply saved by the UNSUPPORTED branch and opens it with an
     * opaque background, unlike dialogs from a live reply.
     */
    public void showUnsupportedDialog() {
        startDialogActivity(new AppVersionCheckerResponse(PreferencesHelper.getAppVersionCheckerUnsupportedResponseJson()),
                            false);
    }

    private Response.Listener<JSONObject> getOnResponse() {
        return new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                // Replies that arrive while the app is not in the foreground are dropped entirely,
                // including the UNSUPPORTED save below.
                if (!ApplicationDelegate.isForegrounded()) {
                    return;
                }

                final AppVersionCheckerResponse result = new AppVersionCheckerResponse(response);
                switch (result.getStatus()) {
                    case SUPPORTED:
                        break;

                    case NOTICE:
                        // The notice dialog is skipped once this preference reports it has been
                        // shown before.
                        if (PreferencesHelper.getHasShownAppVersionCheckerNoticeDialog()) {
                            break;
                        }

                        startDialogActivity(result, true);
                        break;

                    case UNSUPPORTED:
                        // Stores the raw reply as a JSON string so showUnsupportedDialog can
                        // rebuild the same response later.
                        PreferencesHelper.setAppVersionCheckerUnsupportedResponseJson(
                            !(response instanceof JSONObject) ? response.toString()
                                                              : JSONObjectInstrumentation.toString(response));

                        startDialogActivity(result, true);
                        break;
                }
            }
        };
    }

    private Response.ErrorListener getOnError() {
        return new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                CCLogger.error(TAG, "onErrorResponse", "Volley error", error);
            }
        };
    }

    /**
     * Started from the application context, which has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is required for startActivity to succeed. The response travels as an
     * intent extra, and the transparent flag selects the dialog's background.
     */
    private void startDialogActivity(AppVersionCheckerResponse response, boolean transparent) {
        Intent intent = new Intent(ApplicationDelegate.getContext(), AppVersionCheckerDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("keyJsonResponse", response);
        intent.putExtra("keyTransparentBackground", transparent);

        ApplicationDelegate.getContext().startActivity(intent);
    }

}
