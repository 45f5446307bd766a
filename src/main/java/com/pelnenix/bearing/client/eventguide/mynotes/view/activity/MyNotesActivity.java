package com.pelnenix.bearing.client.eventguide.mynotes.view.activity;

import android.os.Bundle;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNotesRecyclerFragment;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

/**
 * The user's notes in a toolbar screen
 */
public class MyNotesActivity extends BaseToolbarActivity {

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_simple_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            MyNotesRecyclerFragment fragment = new MyNotesRecyclerFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }

        showUpButton();
    }
}
