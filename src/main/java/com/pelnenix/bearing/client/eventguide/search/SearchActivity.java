package com.pelnenix.bearing.client.eventguide.search;

import android.os.Bundle;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * Shows the full text search results for the system search request it was
 * started with (extra {@code query}, i.e. {@link android.app.SearchManager#QUERY}).
 */
public class SearchActivity extends GuideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();

        if (savedInstanceState == null) {
            FullTextSearchFragment fragment = new FullTextSearchFragment();
            Bundle extras = getIntent().getExtras();
            fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "full_text_search_fragment")
                    .commit();
        }
    }
}
