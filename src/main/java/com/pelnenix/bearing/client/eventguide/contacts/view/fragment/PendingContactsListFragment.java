/*
 * Lists the pending contacts of the selected event through a CursorLoader, with search and
 * empty-view handling taken from BaseContactsListFragment. The view model, built in onCreateView
 * around the adapter, supplies the loader's selection and sort order and receives each finished
 * cursor. A search calls setQuery on the view model, then reloadList restarts the loader so
 * onCreateLoader reads the new selection. While started, it sets the title and on phones the up
 * button, logs a page view and registers ContactShareSyncHelper's receiver for contact accept and
 * ignore results; onStop undoes the receiver and button.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.contactsharing.ContactShareSyncHelper;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.PendingContactsRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactsViewModel;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;

public class PendingContactsListFragment extends BaseContactsListFragment implements LoaderManager
    .LoaderCallbacks<Cursor> {

    /**
     * Fetched from ContactShareSyncHelper on each onStart and unregistered in onStop with the same
     * instance.
     */
    private BroadcastReceiver contactShareReceiver;

    /**
     * Created in onCreateView; the loader callbacks use it, so the loader is started only after
     * the view exists.
     */
    private PendingContactsViewModel viewModel;

    @Override
    public void onStart() {
        super.onStart();

        contactShareReceiver = ContactShareSyncHelper.getInstance().getBroadcastReceiver();

        getActivity().setTitle(getString(R.string.contacts_pending_contacts_title));

        // Only phone layouts swap the drawer button for an up button; onStop switches it back.
        if (getActivity() instanceof BaseDrawerOrBottomNavActivity &&
            !ApplicationDelegate.isTablet()) {
            ((BaseDrawerOrBottomNavActivity) getActivity()).showUpButton();
        }

        logContactsMetrics(getString(R.string.contacts_pending_contacts_title));

        // Both completion and error results of accepting and ignoring a contact reach the shared
        // receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnenix.contact.accept.complete");
        intentFilter.addAction("com.pelnenix.contact.accept.error");
        intentFilter.addAction("com.pelnenix.contact.ignore.complete");
        intentFilter.addAction("com.pelnenix.contact.ignore.error");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactShareReceiver,
            intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity())
            .unregisterReceiver(contactShareReceiver);
        if (getActivity() instanceof BaseDrawerOrBottomNavActivity &&
            !ApplicationDelegate.isTablet()) {
            ((BaseDrawerOrBottomNavActivity) getActivity()).showDrawerButton();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        PendingContactsRecyclerAdapter adapter = new PendingContactsRecyclerAdapter();
        // The view model gets the adapter so swapCursor can feed new rows into the list.
        viewModel = new PendingContactsViewModel(adapter);
        getRecyclerView().setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses an existing loader with this id if one exists, while reloadList uses
        // restartLoader to force a new query.
        loaderManager.initLoader(R.id.cc_pending_contacts_list_loader, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pending_contact_list_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //Hide empty views when we TRY to load more. If there are no results, it will
        // be displayed when we have our results
        if (emptyListViewHolder != null) {
            emptyListViewHolder.hideAllElements();
        }

        setLoading(true); //Show the ProgressView until content loads
        // Selection parameters are rebuilt before they are read so the current search query is
        // included.
        viewModel.initializeSelectionParams();

        return new CursorLoader(getContext(), getListUri(), null,
                viewModel.getLoaderSelection(), viewModel.getLoaderSelectionArgs(),
                viewModel.getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setLoading(false); //Hide the ProgressView

        // The empty view is updated after each swap so its content matches the current search
        // state.
        viewModel.swapCursor(data);
        updateEmptyView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A null cursor drops the adapter's reference to the old data when the loader is reset.
        viewModel.swapCursor(null);
    }

    /**
     * Update the empty list view based on the search state.
     */
    @Override
    protected void updateEmptyView() {
        if (emptyListViewHolder == null) {
            return;
        }
        // While search is expanded the search-empty message is shown whatever the row count;
        // otherwise the default pending-contacts text with no action button.
        if (getSearchParcel().isSearchExpanded()) {
            setupSearchEmptyList();
        } else {
            emptyListViewHolder.setIconDrawableRes(R.drawable.icon_contacts);
            emptyListViewHolder
                .setTitleText(getString(R.string.contacts_pending_contacts_empty_set_header));
            emptyListViewHolder
                .setDescriptionText(getString(R.string.contacts_pending_contacts_empty_set_body));
            emptyListViewHolder.actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadList() {
        // Restarting discards the old loader and calls onCreateLoader again; this runs for a
        // submitted search and for a user-updated broadcast.
        getLoaderManager().restartLoader(R.id.cc_pending_contacts_list_loader, null, this);
    }

    @Override
    protected void setQuery(final String searchString) {
        // Only stores the query; reloadList must follow for it to take effect.
        viewModel.setQuery(searchString);
    }
}
