/*
 * Shows the schedule tabs on their own screen by placing ScheduleTabsFragment in a toolbar layout,
 * with the launching intent's extras as the fragment's arguments.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.os.Bundle;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

/**
 * The schedule screen on its own (its tabs), with the intent's extras as the tabs' arguments
 */
public class ScheduleActivity extends BaseToolbarActivity {

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_simple_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds the fragment only on first creation; after a recreation the fragment manager
        // restores it, and replacing it here would throw away the restored fragment and its state.
        if (savedInstanceState == null) {
            ScheduleTabsFragment fragment = new ScheduleTabsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }

        showUpButton();
    }
}
