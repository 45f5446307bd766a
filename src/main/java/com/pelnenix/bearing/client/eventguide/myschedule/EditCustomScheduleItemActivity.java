package com.pelnenix.bearing.client.eventguide.myschedule;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemFragment;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

/**
 * Creates or edits a personal schedule item or appointment (extras from {@link EditScheduleItemIntentBuilder});
 * finishes with RESULT_OK and the result extras "itemStatusKey" and "addedScheduleItem" once saved.
 */
public class EditCustomScheduleItemActivity extends BaseToolbarActivity {

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_simple_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.schedule_item_form_title) : title);

        if (savedInstanceState == null) {
            EditCustomScheduleItemFragment fragment = new EditCustomScheduleItemFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }

        showCancelButton();
    }
}
