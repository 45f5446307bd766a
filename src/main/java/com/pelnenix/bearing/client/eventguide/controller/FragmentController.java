package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.UrlMap;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;

/**
 * Shows the screen of an nx url whose host {@link UrlMap} maps to a fragment (nx://notes, nx://contacts ...),
 * with the intent's extras and the url's query as the fragment's arguments.
 */
public class FragmentController extends GuideActivity {

    private static final String TAG = FragmentController.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showFragmentForUrl(getIntent());
        }
        showUpButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showFragmentForUrl(intent);
    }

    private void showFragmentForUrl(Intent intent) {
        // a schedule link from outside the app is intercepted as inside it (nx://mySchedule: its tab of nx://activities)
        Uri url = intent.getData() == null ? null : Uri.parse(NavigatorUrl.interceptScheduleRelatedUrl(intent.getDataString()));
        Class<? extends Fragment> type = url == null ? null : UrlMap.getInstance().fragmentClassForUrl(url.toString());
        if (type == null) {
            CCLogger.warn(TAG, "showFragmentForUrl", "No screen for url " + url);
            finish();
            return;
        }
        Bundle arguments = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        for (String name : url.getQueryParameterNames()) {
            arguments.putString(name, url.getQueryParameter(name));
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), type.getName());
        fragment.setArguments(arguments);
        exchangeFragmentByTag(fragment, "centerFragment", R.id.container);
    }
}
