/*
 * Inflates the launcher layout, and on each onStart sets the activity title to the selected
 * event's name and rebuilds the launch buttons. The data source is cleared, its items are read on
 * a background AsyncTask, and then, on the main thread, the button area is emptied and refilled
 * with one view per LaunchItem. The options menu shows search only when the full-text search item
 * is viewable. A submitted query collapses the search view and restarts the hosting activity's own
 * class with an ACTION_SEARCH intent carrying the query. The one data source is shared by the
 * background read and the main-thread inflation.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchButtonDataSource;
import com.pelnenix.bearing.client.model.LaunchItem;

import java.util.List;

/**
 * The phone home page of an event guide: a button for each launch item the user
 * may see. A tap goes to the hosting activity (the event guide, a click listener),
 * which opens the item through the access checks. Where the guide has a search, the toolbar offers it as
 * TabletSplashFragment does; a search goes to the hosting activity as the system's search request.
 */
public class LaunchAreaFragment extends Fragment {

    /**
     * One source for the fragment's life; it is cleared before each load so that a reload starts
     * from nothing.
     */
    private final LaunchButtonDataSource dataSource = new LaunchButtonDataSource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.tablet_view_launch_area, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_fragment, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(LaunchItem.hasViewableItem("nx://fullTextSearch"));
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.universal_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchMenuItem.collapseActionView();
                // The explicit class sends the query back to the hosting activity's own class, in
                // SearchManager.QUERY, the way a system search request arrives.
                startActivity(new Intent(Intent.ACTION_SEARCH).setClass(requireActivity(), requireActivity().getClass())
                        .putExtra(SearchManager.QUERY, query));
                // Returning true marks the submit as handled, so SearchView does not run its own
                // default search.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves text changes to SearchView; there are no live suggestions here.
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Event selectedEvent = Event.getSelectedEvent();
        // The activity may already be gone; with no selected event the title is left as it was.
        if (selectedEvent != null && getActivity() != null) {
            getActivity().setTitle(selectedEvent.getName());
        }
        // Reloading on every onStart lets a return to the page pick up changed items.
        loadLaunchButtons();
    }

    private void loadLaunchButtons() {
        dataSource.clear();
        new AsyncTask<Void, Void, List<?>>() {
            @Override
            protected List<?> doInBackground(Void... voids) {
                return dataSource.getLaunchItems();
            }

            @Override
            protected void onPostExecute(List<?> launchItems) {
                showLaunchButtons(launchItems);
            }
        }.execute();
    }

    private void showLaunchButtons(List<?> launchItems) {
        View root = getView();
        // The view can be gone by the time the background task finishes, and then nothing is
        // drawn.
        if (root == null || launchItems == null) {
            return;
        }
        ViewGroup buttonArea = root.findViewById(R.id.cc_event_guide_launcher_button_area);
        if (buttonArea == null) {
            return;
        }
        // Old buttons go first, so repeated loads do not stack duplicates.
        buttonArea.removeAllViews();
        for (Object item : launchItems) {
            // The list is untyped, so entries that are not LaunchItem are skipped, as is any item
            // for which inflateItem returns null.
            if (item instanceof LaunchItem) {
                View button = dataSource.inflateItem((LaunchItem) item, buttonArea);
                if (button != null) {
                    buttonArea.addView(button);
                }
            }
        }
    }
}
