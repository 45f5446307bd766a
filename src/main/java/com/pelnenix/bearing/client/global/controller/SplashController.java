package com.pelnenix.bearing.client.global.controller;

import android.content.Intent;
import android.os.Bundle;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.CCLogger;

/**
 * The hop from the event directory into an event (nx://eventSplashScreen): takes the event to open
 * from the extra com.pelnenix.activeEvent (else the selected event) and hands it on, with the extras
 * it was given, to the event guide (nx://eventGuide). Without an event it goes back to the directory.
 */
public class SplashController extends BaseGameActivity {
    private static final String TAG = SplashController.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Event event = getIntent().getParcelableExtra("com.pelnenix.activeEvent");
        if (event == null) {
            event = Event.getSelectedEvent();
        }

        IntentBuilder intentBuilder = new IntentBuilder();
        Intent next;
        if (event == null) {
            CCLogger.warn(TAG, "onCreate", "no event to open; back to the event directory");
            next = intentBuilder.buildEventDirectoryIntent(this);
        } else {
            next = intentBuilder.buildBaseActivityIntentFromNxUrl(this, "nx://eventGuide");
            if (getIntent().getExtras() != null) {
                next.putExtras(getIntent().getExtras());
            }
            next.putExtra("com.pelnenix.activeEvent", event);
            next.putExtra("eventOid", event.getOid());
        }

        startActivity(next);
        finish();
    }
}
