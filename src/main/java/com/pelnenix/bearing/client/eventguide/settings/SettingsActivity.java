/*
 * Shows the settings screen inside a toolbar activity with an up button and keeps the event being
 * viewed. During onCreate it hands itself to ActiveEventHelper as the event context, together with
 * the saved state and the launch intent. The helper and others then reach the single event field
 * through getActiveEvent and setActiveEvent.
 */
package com.pelnenix.bearing.client.eventguide.settings;

import android.os.Bundle;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

public class SettingsActivity extends BaseToolbarActivity implements
        ActiveEventHelper.IActiveEventContext {

    /**
     * Null until setActiveEvent is called; getActiveEvent returns whatever was stored last.
     */
    private Event event;

    @Override
    protected int specifyContentViewId() {
        return R.layout.settings_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();
        // Gets both the saved state and the launching intent as possible sources for the event.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);
    }

    @Override
    public Event getActiveEvent() {
        return event;
    }

    @Override
    public void setActiveEvent(Event event) {
        this.event = event;
    }

}
