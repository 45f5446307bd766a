/*
 * Hosts the notes list fragment under a simple toolbar screen. It passes itself to
 * ActiveEventHelper.initActiveEvent as the context that stores the active event, which the get and
 * set methods expose.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.activity;

import android.os.Bundle;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNotesRecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

/**
 * The user's notes in a toolbar screen (nx://notes)
 */
public class MyNotesActivity extends BaseToolbarActivity implements ActiveEventHelper.IActiveEventContext {

    private Event event;

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_simple_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the fragment is added, so the event is already stored when the fragment
        // first asks for it.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);

        // Only on first creation: after a recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second list.
        if (savedInstanceState == null) {
            MyNotesRecyclerFragment fragment = new MyNotesRecyclerFragment();
            // The activity's intent extras become the fragment's arguments unchanged.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }

        showUpButton();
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
