/*
 * Base fragment for a contacts list of the selected event, read from the event content provider,
 * with search in the app bar. Search state sits in a SearchParcel that is saved in the instance
 * bundle and restored in onCreate, so the SearchView and empty view come back the same after
 * recreation. The SearchView and the host activity's expand and collapse callbacks write into the
 * parcel, and a submitted term flows through onSearch to the subclass's setQuery and then
 * reloadList. Between onStart and onStop the fragment is registered as the activity's search
 * delegate and listens for a local user-updated broadcast that also reloads the list.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.search.SearchParcel;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;
import com.pelnenix.view.util.WindowUtilKt;

public abstract class BaseContactsListFragment extends RecyclerFragment
    implements BaseToolbarActivity.ExpandSearchDelegate {

    /**
     * Created lazily by getSearchParcel, so code should read it through that method rather than
     * directly.
     */
    private SearchParcel mSearchParcel;
    /**
     * Last term passed to onSearch, null after the search view collapses; it is saved and restored
     * with the instance state.
     */
    private String searchTerm;
    /**
     * Non-null only while registered; the null check in registerBroadcastReceiver keeps a second
     * onStart from registering twice.
     */
    private BroadcastReceiver broadcastReceiver;
    protected EmptyListViewHolder emptyListViewHolder;

    protected abstract void updateEmptyView();

    @Override
    protected Uri getListUri() {
        // Built from the selected event each time it is called, so a reload follows whichever
        // event is selected at that moment.
        return EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "contacts")
                .build();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here, before the options menu is built, so onCreateOptionsMenu can reopen the
        // search view with the saved text.
        if (savedInstanceState != null) {

            //Always restore search parcel
            mSearchParcel = savedInstanceState.getParcelable("search_parcel");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        if (emptyListViewHolder != null) {
            bundle.putParcelable("emptyStateParcelable", emptyListViewHolder.getEmptyListItem());
        }
        bundle.putString("searchTerm", searchTerm);
        // The expanded flag is read from the host activity at save time rather than tracked here;
        // the host must be an AViewController for this cast.
        mSearchParcel = getSearchParcel();
        mSearchParcel
                .setSearchExpanded(((AViewController) getActivity()).isSearchViewExpanded());
        bundle.putParcelable("search_parcel", mSearchParcel);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        WindowUtilKt.preventScreenShots(getActivity().getWindow());
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
            DividerItemDecoration.VERTICAL);
        getRecyclerView().addItemDecoration(itemDecoration);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EmptyListViewHolder.EmptyListItem emptyListItem = null;

        // Restored here rather than in onCreate because EmptyListViewHolder needs the inflated
        // view.
        if (savedInstanceState != null) {
            emptyListItem = savedInstanceState.getParcelable("emptyStateParcelable");
            searchTerm = savedInstanceState.getString("searchTerm");
        }

        //In some cases (such as search with zero results) we will want to use a previously
        // gathered EmptyListItem
        if (emptyListItem != null) {
            // Reusing the saved item keeps a state such as the search-empty message; otherwise the
            // subclass fills in its default content.
            emptyListViewHolder = new EmptyListViewHolder(view, emptyListItem);
        } else {
            emptyListViewHolder = new EmptyListViewHolder(view);
            updateEmptyView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The delegate is added only for BaseToolbarActivity hosts and removed in onStop, so
        // expand and collapse callbacks arrive only while started.
        if (getActivity() instanceof BaseToolbarActivity) {
            BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
            activity.addExpandSearchDelegate(this);
        }

        registerBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() instanceof BaseToolbarActivity) {
            BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
            activity.removeExpandSearchDelegate(this);
        }

        unregisterBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        if (broadcastReceiver == null) {
            // Any user-updated broadcast reloads the list; the receiver uses the application
            // context for both register and unregister.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reloadList();
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelnenix.userUpdated");
            LocalBroadcastManager
                .getInstance(ApplicationDelegate.getContext())
                .registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void unregisterBroadcastReceiver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager
                .getInstance(ApplicationDelegate.getContext())
                .unregisterReceiver(broadcastReceiver);
            // Clearing it lets the next onStart create and register a fresh receiver.
            broadcastReceiver = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final MenuItem searchItem = menu.findItem(R.id.action_search);

        // Unsubmitted text is preferred over the submitted term, e.g. ongoing "" and submitted
        // "smith" restores "smith".
        String searchTerm = getSearchParcel().getOngoingSearch().toString();
        if (TextUtils.isEmpty(searchTerm)) {
            searchTerm = getSearchParcel().getSubmittedSearch().toString();
        }

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        if (getSearchParcel().isSearchExpanded()) {
            searchItem.expandActionView();
            searchView.setIconified(false);
            // Passing false restores the text without submitting it again, and clearFocus keeps
            // the restored field from taking focus.
            searchView.setQuery(searchTerm, false);
            searchView.clearFocus();
        } else {
            searchItem.collapseActionView();
        }

        // getString needs the fragment attached to its activity.
        if (isAdded()) {
            searchView.setQueryHint(getString(R.string.contacts_pending_contacts_search_placeholder_text));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit records the term and reloads through onSearch.
                getSearchParcel().setSubmittedSearch(query);
                onSearch(query);
                searchView.clearFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke only records the text so it survives recreation; the list reloads
                // only on submit.
                getSearchParcel().setOngoingSearch(newText);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCollapseSearchView() {
        // A null term clears the subclass query and reloads the full list.
        onSearch(null);
        //Clear out any 'ongoing search' term that we currently have.
        getSearchParcel().setOngoingSearch(null);
        getSearchParcel().setSearchExpanded(false);
        updateEmptyView();
    }

    @Override
    public void onExpandSearchView(final MenuItem menuItem) {
        // Expanding only flips the flag and swaps the empty view; nothing reloads until a term is
        // submitted.
        getSearchParcel().setSearchExpanded(true);
        updateEmptyView();
    }

    /**
     * Used by subclasses' updateEmptyView while search is expanded, to show the no-results message
     * instead of the default empty content.
     */
    public void setupSearchEmptyList() {
        if (emptyListViewHolder != null) {
            emptyListViewHolder.hideAllElements();
            emptyListViewHolder
                .setDescriptionText(getString(R.string.contacts_my_contacts_search_empty_result_message));
        }
    }

    /**
     * Retrieve the Search Parcel. Ensuring never null
     *
     * @return Search Parcel
     */
    SearchParcel getSearchParcel() {
        if (mSearchParcel == null) {
            mSearchParcel = new SearchParcel();
        }
        return mSearchParcel;
    }

    /**
     * The app bar search field delegates to this method with the word(s) the user is searching for.
     * It stores the term, passes it on as the query and reloads the list.
     *
     * @param searchString
     * The word(s) the user is using in the search field
     */
    private void onSearch(final String searchString) {
        // setQuery must come before reloadList so the restarted loader builds its selection from
        // the new term.
        searchTerm = searchString;
        setQuery(searchString);
        reloadList();
    }

    protected abstract void setQuery(final String searchString);

    /**
     * Reload the loader to get the most recent data. This is used if the user is updated
     * or if they submit a new search term.
     */
    protected abstract void reloadList();

    /**
     * Log metrics based on each fragment's title.
     */
    void logContactsMetrics(final String logViewTitle) {
        // Reports a list page view tagged with the given title and the fragment's arguments.
        final TrackedParameterMap params = new TrackedParameterMap();
        params.put(TrackedParameterType.VIEW_TITLE, logViewTitle);
        AnalyticsEngine.pageViewed(
            TrackedActionType.EVENT_PAGE_VIEWED,
            TrackedParameterType.VIEW_TYPE_LIST,
            null,
            getArguments(),
            params);
    }

    @Override
    protected int getContentId() {
        return R.layout.my_contacts_layout;
    }
}
