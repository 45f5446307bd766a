package com.pelnenix.bearing.client.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.BaseWebViewActivity;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.notifications.push.PushNotificationPostAction;
import com.pelnenix.util.CCLogger;

/**
 * The login (and sign-up) screen: shows the accounts server's authorize page in a
 * web view and catches its redirect to {@code <cc_url_scheme>://<cc_intent_filter_authentication_host>},
 * whose code is traded for the access token by {@link AuthenticationHelper}.
 * Started for result (request code 200) with the extras {@code auth_action}
 * ("login" or "signup"), {@code event_oid}, {@code inactivityTimeout},
 * {@code nx_url_to_open_next} and, from a push notification, {@code pushNotificationPostAction}.
 * On success the screen finishes with RESULT_OK and opens what was to be opened next.
 */
public class AuthenticationController extends BaseWebViewActivity {

    private Bundle extras;
    private boolean authenticating;

    @Override
    protected void onStartup(Bundle bundle) {
        extras = bundle != null ? bundle : new Bundle();
        if (getWebView() == null) {
            // offline: the base class shows the offline alert
            return;
        }
        // the redirect, handed on by the system through this screen's own intent filter
        if (getIntent().getData() != null && shouldInterceptUrl(getIntent().getData().toString())) {
            return;
        }

        String url;
        if ("signup".equals(extras.getString("auth_action"))) {
            url = AuthenticationHelper.buildSignUpUrl();
        } else {
            // the URLs of the event to log in to, which may not be the selected one (a private event of the directory)
            CompassUriBuilder.refreshEventSpecificUrlMapping(extras.getString("event_oid"));
            url = AuthenticationHelper.buildAuthorizationUrl(extras.getString("choice"), extras.getString("event_oid"),
                    extras.getBoolean("inactivityTimeout", false));
            CompassUriBuilder.refreshEventSpecificUrlMapping(Event.getSelectedEventOid());
        }
        getWebView().loadUrl(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            shouldInterceptUrl(intent.getData().toString());
        }
    }

    @Override
    protected void setTitle(Bundle bundle) {
        setTitle(R.string.universal_login_action);
    }

    @Override
    public boolean shouldInterceptUrl(String url) {
        Uri uri = Uri.parse(url);
        if (getString(R.string.cc_url_scheme).equalsIgnoreCase(uri.getScheme())
                && getString(R.string.cc_intent_filter_authentication_host).equalsIgnoreCase(uri.getHost())) {
            authenticate(uri);
            return true;
        }
        return false;
    }

    /**
     * Trades the redirect's code for the access token off the main thread, then finishes.
     */
    private void authenticate(final Uri redirectUri) {
        if (authenticating) {
            return;
        }
        authenticating = true;
        startProgress();
        new Thread(() -> {
            final boolean authenticated = new AuthenticationHelper().authenticateWithHubResponseUri(redirectUri);
            runOnUiThread(() -> onAuthenticationFinished(authenticated));
        }, "authentication").start();
    }

    private void onAuthenticationFinished(boolean authenticated) {
        authenticating = false;
        finishProgress();
        if (isFinishing()) {
            return;
        }
        if (!authenticated) {
            CCLogger.warn(TAG, "onAuthenticationFinished", "Login failed");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setResult(RESULT_OK, new Intent().putExtras(extras));

        PushNotificationPostAction postAction = extras.getParcelable("pushNotificationPostAction");
        String nextUrl = extras.getString("nx_url_to_open_next");
        if (postAction != null) {
            postAction.openURLContent(this);
        } else if (!TextUtils.isEmpty(nextUrl)) {
            startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(this, nextUrl));
        }
        finish();
    }
}
