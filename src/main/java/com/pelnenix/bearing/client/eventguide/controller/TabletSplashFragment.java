/*
 * Shows the tablet launch area as a full-screen image layout and manages a toolbar search item on
 * top of it. While the fragment is started, it listens for user-update broadcasts and for content
 * changes to the active event's launch items and group restrictions. Each of these signals
 * re-checks whether the search item should be visible. The search text and expanded state live in
 * a SearchParcel that is saved with the instance state, restored in onCreate and re-applied when
 * the options menu is built. Submitting a query either shows a full-text search fragment in the
 * container or starts an activity from an nx URL.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.gallery.FullScreenImageFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.search.FullTextSearchFragment;
import com.pelnenix.bearing.client.eventguide.search.SearchParcel;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.UnboundContentObserver;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

/**
 * Registers itself with a BaseToolbarActivity as the expand-search delegate while started; under
 * any other activity it installs its own expand listener on the search item instead.
 */
public class TabletSplashFragment extends FullScreenImageFragment implements BaseToolbarActivity.ExpandSearchDelegate {
    /**
     * Assigned in onCreateOptionsMenu and null before that, which is why updateSearchMenuItem
     * checks it before changing visibility.
     */
    private MenuItem searchMenuItem;
    /**
     * Created lazily through getSearchParcel, or restored from the "search_parcel" key in
     * onCreate, so callers should go through getSearchParcel rather than read this field directly.
     */
    private SearchParcel searchParcel;
    /**
     * Receives notification when the user is updated
     */
    private BroadcastReceiver receiver;
    /**
     * Registered as an observer to receive notifications on entity updates for the parent event.
     */
    private UnboundContentObserver observer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored value may still be null if nothing was saved under that key;
            // getSearchParcel then creates an empty parcel.
            searchParcel= savedInstanceState.getParcelable("search_parcel");
        }
        // Without this flag, onCreateOptionsMenu is never called and the search item is never set
        // up.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
        return inflater.inflate(R.layout.tablet_view_launch_area, container, false);
    }

    /**
     * Creates the receiver and the observer only once and reuses them across start/stop cycles,
     * but registers them on every onStart call. Both callbacks end in updateSearchMenuItem, so a
     * sign-in or a synced change to launch items can show or hide search without rebuilding the
     * menu.
     */
    private void registerForUserAndContentUpdates() {
        // 1. broadcast receiver (for user updates)
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    switch (action) {
                        // when the user signs in, reveal the search view if necessary
                        case "com.pelnenix.userUpdated":
                            updateSearchMenuItem();
                            break;
                    }
                }
            };
        }

        // The filter admits only the user-updated action, so the switch in the receiver has a
        // single case to handle.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.userUpdated");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, filter);

        // 2. unbound content observer (for content updates)
        if (observer == null) {
            observer = new UnboundContentObserver(
                    // if a launch item changes (because of another sync) then reshow the search view if necessary
                    // or if the group-restrictions are deleted
                    new Runnable() {
                        @Override
                        public void run() {
                            updateSearchMenuItem();
                        }
                    });
        }

        // The same observer is registered for both entity URIs of the active event, so a change in
        // either collection triggers the same visibility check.
        Uri launchItemsUri = EventContentProvider.buildEntityUri(ActiveEventHelper.getActiveEvent(this), "launch-items").build();
        UnboundContentObserver.register(getActivity(), launchItemsUri, true, observer);
        Uri groupRestrictionsUri = EventContentProvider.buildEntityUri(ActiveEventHelper.getActiveEvent(this), "group-restrictions").build();
        UnboundContentObserver.register(getActivity(), groupRestrictionsUri, true, observer);
    }

    /**
     * Called from onStop, so each unregistration pairs with the registration done in onStart.
     */
    private void unregisterForUserAndContentUpdates() {
        // 1. content observer, 2. broadcast receiver
        UnboundContentObserver.unregister(getActivity(), observer);
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
    }

    /**
     * Shows or hides the search menu item based on whether the user has access to the item.
     */
    private void updateSearchMenuItem() {
        // Callbacks can still arrive after the fragment has been detached; without an activity
        // there is no UI thread to post to, so the update is dropped.
        if (getActivity() == null) {
            return;
        }
        // The visibility change is applied on the UI thread whatever thread the callback arrived
        // on. The null check happens inside the posted block, so it sees the field as it is when
        // the block runs.
        getActivity().runOnUiThread(() -> {
            if (searchMenuItem == null ) {
                return;
            }
            // Search is shown only when a viewable launch item exists for the full-text search nx
            // URL, which can change after a sign-in or a sync.
            if (LaunchItem.hasViewableItem("nx://fullTextSearch")) {
                searchMenuItem.setVisible(true);
            } else {
                searchMenuItem.setVisible(false);
            }
        });
    }

    @Override
    public void onStart() {
        // Delegate registration, update listeners and the title are all set again on each start,
        // because onStop undoes the first two.
        super.onStart();
        if (getActivity() instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) getActivity()).addExpandSearchDelegate(this);
        }
        registerForUserAndContentUpdates();

        // set the title
        Event selectedEvent = Event.getSelectedEvent();
        // The title is left unchanged when no event is selected.
        if (selectedEvent != null) {
            getActivity().setTitle(selectedEvent.getName());
        }
    }

    @Override
    public void onStop() {
        // Mirrors onStart so that no delegate, receiver or observer outlives the visible fragment.
        super.onStop();
        if (getActivity() instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) getActivity()).removeExpandSearchDelegate(this);
        }
        unregisterForUserAndContentUpdates();
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    	// The menu can be requested while the fragment is detached; in that case nothing is
    	// inflated or assigned.
    	if (getActivity() == null){
    		return; // detached!
    	}
        inflater.inflate(R.menu.map_fragment, menu);

        // The item must be assigned before updateSearchMenuItem runs, otherwise that method
        // returns without setting visibility.
        searchMenuItem = menu.findItem(R.id.action_search);
        updateSearchMenuItem();

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Both values are captured now because the posted block runs later, after the item may
        // already have been expanded below.
        final String queryText = getSearchParcel().getOngoingSearch().toString();
        final boolean isExpanded = getSearchParcel().isSearchExpanded();
        // Posted so it runs after the action view is attached. It restores the saved text, and if
        // the saved state was collapsed while the activity reports an expanded search view, it
        // collapses the item.
        searchView.post(new Runnable() {

            @Override
            public void run() {
                searchView.setQuery(queryText, false);
                if (!isExpanded) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof AViewController && ((AViewController) activity).isSearchViewExpanded()) {
                        MenuItemCompat.collapseActionView(searchMenuItem);
                    }
                }
            }

        });
        // The expanded state is restored from the parcel; setIconified(false) opens the text field
        // rather than leaving only the icon.
        if (getSearchParcel().isSearchExpanded()) {
            searchMenuItem.expandActionView();
            searchView.setIconified(false);
        }

        searchView.setQueryHint(getString(R.string.universal_search));

        // record the query every time it changes (save orientation changes)
        // and when the query is submitted, perform a search
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // without an "app_data" bundle, show the full text search fragment;
                // otherwise build an nx url with the search term and launch it
                Intent intent = new Intent();
                intent.putExtra("query", query);
                String queryText = intent.getStringExtra("query");
                Bundle nxBundle = intent.getBundleExtra("app_data");
                if (nxBundle == null) {
                    // An existing full-text search fragment under the "centerFragment" tag is
                    // reused as it is; only a newly created one is seeded with the ongoing search
                    // text.
                    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("centerFragment");
                    FullTextSearchFragment searchFragment = null;
                    if (fragment != null && fragment instanceof FullTextSearchFragment) {
                        searchFragment = (FullTextSearchFragment) fragment;
                    } else {
                        searchFragment = new FullTextSearchFragment();
                        searchFragment.setSearchQuery(getSearchParcel().getOngoingSearch());
                    }

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    Fragment existingCenterFragment = getActivity().getSupportFragmentManager().findFragmentByTag("centerFragment");

                    // Replace is used when any center fragment exists, whatever its type; add is
                    // used when the container has none.
                    if (existingCenterFragment != null) {
                        transaction.replace(R.id.container, searchFragment, "centerFragment");
                    } else {
                        transaction.add(R.id.container, searchFragment, "centerFragment");
                    }
                    // add the search fragment to the back stack so that the search
                    // fragment can be dismissed with the back button

                    transaction.addToBackStack("nx://fullTextSearch");
                    // The back-stack entry added just above lets the back button dismiss the
                    // search fragment.
                    transaction.commit();
                } else {
                    // The bundle's "source" becomes the URL path, and the query is appended as the
                    // "search" parameter. The whole bundle is also copied onto the resulting
                    // intent.
                    String nxString = nxBundle.getString("source");
                    CompassUriBuilder nxUrlBuilder = new CompassUriBuilder();
                    nxUrlBuilder.encodedPath(nxString);
                    // add the search term to the url
                    nxUrlBuilder.appendQueryParameter("search", queryText);
                    IntentBuilder ib = new IntentBuilder();
                    Intent nxUrlIntent = ib.buildBaseActivityIntentFromNxUrl(getActivity(), nxUrlBuilder.toString());
                    nxUrlIntent.putExtras(nxBundle);
                    startActivity(nxUrlIntent);
                }

                // This runs after either branch. When this fragment's own expand listener is
                // installed, collapsing calls onCollapseSearchView, which clears the recorded
                // text.
                searchMenuItem.collapseActionView();
                searchView.clearFocus();
                return true;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change is recorded, so a configuration change can restore the text through
                // onSaveInstanceState.
                getSearchParcel().setOngoingSearch(newText);
                return true;
            }
        });
        // A BaseToolbarActivity reaches the expand and collapse callbacks through the delegate
        // registered in onStart; other activities need this listener instead.
        if (!(getActivity() instanceof BaseToolbarActivity)) {
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    onExpandSearchView(item);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    onCollapseSearchView();
                    return true;
                }

            });
        }

        // The superclass is called last, after the search item is fully configured.
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getSearchParcel guarantees a non-null parcel. The expanded flag is read from the
        // activity, which this cast requires to be an AViewController.
        searchParcel = getSearchParcel();
        searchParcel.setSearchExpanded(((AViewController) getActivity()).isSearchViewExpanded());
        outState.putParcelable("search_parcel", searchParcel);
    }

    private SearchParcel getSearchParcel() {
        // Creating the parcel lazily means every read site gets a usable object, even when nothing
        // was restored.
        if (searchParcel == null) {
            searchParcel = new SearchParcel();
        }
        return searchParcel;
    }

    @Override
    public void onExpandSearchView(MenuItem item) {
        getSearchParcel().setSearchExpanded(true);
    }

    @Override
    public void onCollapseSearchView() {
        // Collapsing discards both the text and the expanded flag, so the next menu build starts
        // closed.
        getSearchParcel().setOngoingSearch(null);
        getSearchParcel().setSearchExpanded(false);
    }
}
