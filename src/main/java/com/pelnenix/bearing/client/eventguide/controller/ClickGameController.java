package com.pelnenix.bearing.client.eventguide.controller;

import android.os.Bundle;

import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * The screen of a menu click (nx://click/&lt;clickShortName&gt;, as the More list sends its items): it opens the
 * launch item it was handed through the access checks, then closes.
 */
public class ClickGameController extends GuideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LaunchItem launchItem = getIntent().getParcelableExtra("launchItem");
        AccessHandler accessHandler = getAccessHandler();
        if (savedInstanceState == null && launchItem != null) {
            accessHandler.handleAccessToView(launchItem.getUrl(), launchItem);
        }
        finish();
    }
}
