package com.pelnenix.bearing.client.global.controller;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;

/**
 * Shows the user's account pages in a web view ({@code nx://userEdit},
 * {@code nx://compassProfile}). Extras: {@code url} (a web address, or
 * "profile" for the attendee profile of the selected event), and optionally
 * {@code anchor} (a section of the page) or {@code link_to}.
 */
public class MyAccountController extends BaseWebViewActivity {

    @Override
    protected void onStartup(Bundle bundle) {
        if (getWebView() == null || bundle == null) {
            return;
        }

        String url = bundle.getString("url");
        CompassUriBuilder builder;
        if (TextUtils.isEmpty(url) || "profile".equals(url)) {
            builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_ATTENDEE_PROFILE);
        } else {
            builder = new CompassUriBuilder(url);
        }

        String linkTo = bundle.getString("link_to");
        if (!TextUtils.isEmpty(linkTo)) {
            builder.appendQueryParameter("link_to", linkTo);
        }
        String pageUrl = builder.toString();
        String anchor = bundle.getString("anchor");
        if (!TextUtils.isEmpty(anchor)) {
            pageUrl = pageUrl + "#" + anchor;
        }
        getWebView().loadUrl(pageUrl);
    }

    /**
     * The page's done callback ({@code nx://nxwebviewdone}) closes the page.
     */
    @Override
    public boolean shouldInterceptUrl(String url) {
        Uri uri = Uri.parse(url);
        if (getString(R.string.cc_url_scheme).equalsIgnoreCase(uri.getScheme()) && "nxwebviewdone".equalsIgnoreCase(uri.getHost())) {
            finish();
            return true;
        }
        return false;
    }
}
