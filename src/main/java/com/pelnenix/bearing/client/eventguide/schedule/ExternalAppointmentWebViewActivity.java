package com.pelnenix.bearing.client.eventguide.schedule;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pelnenix.bearing.client.global.controller.BaseWebViewActivity;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The web form of an appointment made outside the app (the event's external appointment system): a new one, or
 * the one named by the extra "oid"; a new one starts at the extra "startDateTime" (epoch milliseconds)
 */
public class ExternalAppointmentWebViewActivity extends BaseWebViewActivity {

    @Override
    protected void onStartup(Bundle bundle) {
        WebView webView = getWebView();
        if (webView == null) {
            return;
        }

        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_EXTERNAL_APPOINTMENT);
        String oid = bundle != null ? bundle.getString("oid") : null;
        if (!TextUtils.isEmpty(oid)) {
            builder.appendPath(oid);
        } else if (bundle != null && bundle.containsKey("startDateTime")) {
            builder.appendQueryParameter("start_datetime", String.valueOf(bundle.getLong("startDateTime")));
        }

        Map<String, String> headers = new HashMap<>();
        String accessToken = User.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("Access-Token", accessToken);
        }
        webView.loadUrl(builder.toString(), headers);
    }

    /**
     * The form moves between its own pages
     */
    @Override
    public boolean shouldInterceptUrl(String url) {
        return false;
    }
}
