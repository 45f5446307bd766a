/*
 * Shows the user's contacts for the active event in a recycler list fed by two cursor loaders: one
 * for the main list and one for a pending-contacts header. The adapter and view model are built in
 * onCreateView only when an active event exists; otherwise the view model stays null and loader
 * start, reload and export visibility are skipped. Each finished list load goes into the view
 * model, then refreshes the empty view and invalidates the options menu so the export action
 * follows whether accepted contacts exist. Choosing export opens an account picker whose callback
 * replaces this fragment with the export screen.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.fragment;

import android.accounts.Account;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.contacts.export.AccountSelectionDialog;
import com.pelnenix.bearing.client.eventguide.contacts.export.ContactListExportFragment;
import com.pelnenix.bearing.client.eventguide.contacts.export.ContactsAPIHandler;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.MyContactsListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.ContactsModel;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.MyContactsViewModel;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.util.CCLogger;

public class MyContactsListFragment extends BaseContactsListFragment
    implements AccountSelectionDialog.AccountSelectionDelegate {

    private static final String TAG = MyContactsListFragment.class.getSimpleName();
    /**
     * Tag under which the account selection dialog is shown through the fragment manager.
     */
    private static final String ALERT_DIALOG_TAG = TAG + "AlertDialog";

    /**
     * Only created when null, so an existing adapter is kept when the view is rebuilt and only the
     * view model is recreated around it.
     */
    protected MyContactsListRecyclerAdapter adapter;

    /**
     * Wraps the adapter and supplies loader selection, sort order and empty-state decisions; null
     * when there is no active event.
     */
    private MyContactsViewModel viewModel;

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(getString(R.string.contacts_my_contacts_title));

        logContactsMetrics(getString(R.string.contacts_my_contacts_title));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // initAdapter calls getRecyclerView(), so it runs after the base class has built the root
        // view.
        initAdapter();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // if the action button is visible then the login button may be shown.
        // to keep that behavior when the fragment is restored, we set the onclick listeners if
        // the savedInstanceState exists as it should only be null on initial fragment creation
        if (emptyListViewHolder.actionButton.getVisibility() == View.VISIBLE &&
            savedInstanceState != null) {
            emptyListViewHolder.setActionButtonOnClickListener(getLoginClickListener());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both loader callbacks dereference viewModel, so without an active event neither loader
        // is started.
        if (viewModel == null) {
            return;
        }

        final LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses an existing loader with the same id, so a recreated activity gets the
        // last result instead of a fresh query.
        loaderManager.initLoader(R.id.cc_pending_contacts_count_header_loader, null,
            new PendingContactsHeaderLoaderCallbacks());
        loaderManager.initLoader(R.id.cc_my_contacts_list_loader, null,
            new MyContactsLoaderCallbacks());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_list_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        MenuItem exportIcon = menu.findItem(R.id.action_export);
        // Hidden when there is no view model or no accepted contacts; updateExportIcon invalidates
        // the menu after each list load so this check runs again.
        exportIcon.setVisible((viewModel != null) && viewModel.hasAcceptedContacts());

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_export) {
            showAccountSelectionDialog();
        }
        // The export item is handled here but super still receives it and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Update the empty list view based on the search and login state.
     */
    @Override
    protected void updateEmptyView() {
        if (emptyListViewHolder == null) {
            return;
        }
        // Search state wins over login state: with search expanded, the search empty view is shown
        // even to a user who is not logged in.
        if (getSearchParcel().isSearchExpanded()) {
            setupSearchEmptyList();
        } else if (AuthenticationHelper.isAuthenticated()) {
            setupAuthenticatedEmptyList();
        } else {
            setupNotAuthenticatedEmptyList();
        }

        // The empty container is made transparent only when the view model reports that the empty
        // state should show.
        if (viewModel != null && viewModel.shouldShowEmpty()) {
            View emptyListRoot = getView().findViewById(android.R.id.empty);
            if (emptyListRoot != null) {
                emptyListRoot.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            }
        }

    }

    @Override
    protected void reloadList() {
        if (viewModel == null) {
            return;
        }
        // restartLoader drops the previous loader and calls onCreateLoader again, so the list is
        // queried with the view model's current selection.
        getLoaderManager()
            .restartLoader(R.id.cc_pending_contacts_count_header_loader, null,
                new PendingContactsHeaderLoaderCallbacks());
        getLoaderManager().restartLoader(R.id.cc_my_contacts_list_loader, null,
            new MyContactsLoaderCallbacks());
    }

    @Override
    protected void setQuery(final String searchString) {
        viewModel.setQuery(searchString);
    }

    public void setupAuthenticatedEmptyList() {
        emptyListViewHolder.setIconDrawableRes(R.drawable.icon_contacts);
        emptyListViewHolder.setTitleText(getString(R.string.contacts_my_contacts_empty_set_header));
        emptyListViewHolder.setDescriptionText(getString(R.string.contacts_my_contacts_empty_set_body));
        // Hiding the button also stops onViewCreated from reattaching the login listener after a
        // restore.
        emptyListViewHolder.actionButton.setVisibility(View.GONE);
    }

    public void setupNotAuthenticatedEmptyList() {
        emptyListViewHolder.setIconDrawableRes(R.drawable.icon_contacts);
        emptyListViewHolder.title.setVisibility(View.GONE);
        emptyListViewHolder.setDescriptionText(getString(R.string.contacts_my_contacts_log_in_prompt));
        emptyListViewHolder.setActionButtonText(getString(R.string.contacts_my_contacts_log_in_button));
        // Click listeners are not saved with instance state, which is why onViewCreated attaches
        // this listener again when the button is still visible after a restore.
        emptyListViewHolder.setActionButtonOnClickListener(getLoginClickListener());
    }

    private void initAdapter() {
        // Without an active event both adapter and view model stay as they are, leaving viewModel
        // null on first creation.
        if (ActiveEventHelper.getActiveEvent(getActivity()) == null) {
            return;
        }

        if (adapter == null) {
            adapter = new MyContactsListRecyclerAdapter();
        }

        viewModel = new MyContactsViewModel(adapter);

        getRecyclerView().setAdapter(adapter);
    }

    private View.OnClickListener getLoginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        };
    }

    private void login() {
        try {
            // Any exception from the redirect is logged instead of thrown, so a failed login click
            // does not propagate out of the click handler.
            AuthenticationHelper.redirectActivityToLoginPage(
                    getContext(),
                    "nx://contacts");
        } catch (Exception e) {
            CCLogger.error(TAG, "login","Exception occurred while logging in", e);
        }
    }

    @Override
    public void onSelectAccount(Account account) {
        // Called by the account selection dialog once the user picks an account.
        launchContactsExport(account);
    }

    private void showAccountSelectionDialog() {
        ContactsAPIHandler contactsAPIHandler = new ContactsAPIHandler();
        // The available accounts are handed to the dialog in its arguments bundle under the
        // "accounts" key.
        Account[] accounts = contactsAPIHandler.getAccounts();

        AccountSelectionDialog removeRecommendationDialog = new AccountSelectionDialog();
        removeRecommendationDialog.setDelegate(this);

        Bundle args = new Bundle();
        args.putParcelableArray("accounts", accounts);
        removeRecommendationDialog.setArguments(args);

        removeRecommendationDialog.show(getFragmentManager(), ALERT_DIALOG_TAG);
    }

    private void launchContactsExport(Account selectedAccount) {
        Bundle args = new Bundle();
        args.putParcelable("selectedAccount", selectedAccount);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ContactListExportFragment contactListExportFragment = new ContactListExportFragment();
        contactListExportFragment.setArguments(args);
        // getId() is this fragment's container id, so the export screen takes its place, and the
        // back stack entry lets Back return to the list.
        transaction.replace(getId(), contactListExportFragment, "custom_list_fragment_tag");
        transaction.addToBackStack("custom_list_fragment_tag");
        transaction.commit();
    }

    class MyContactsLoaderCallbacks implements  LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            //Hide empty views when we TRY to load more. If there are no results, it will
            // be displayed when we have our results
            if (emptyListViewHolder != null) {
                // Any previous empty message is cleared while loading; onLoadFinished decides
                // again whether to show it.
                emptyListViewHolder.hideAllElements();
            }


            setLoading(true); //Show the ProgressView until content loads
            // Selection params are set up first so the selection, args and sort order read below
            // come from the same state.
            viewModel.initializeSelectionParams();

            return new CursorLoader(getContext(), getListUri(), null,
                    viewModel.getLoaderSelection(), viewModel.getLoaderSelectionArgs(),
                    viewModel.getSortOrder());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            setLoading(false); //Hide the ProgressView

            // The cursor is swapped before updateEmptyView because the empty-state decision reads
            // the view model's new data.
            viewModel.swapCursor(data);
            updateEmptyView();
            updateExportIcon();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Clears the cursor from the view model when the loader's data is no longer valid.
            viewModel.swapCursor(null);
        }
    }

    class PendingContactsHeaderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries the same URI as the list with the fixed pending-contacts clause and no
            // selection args, sharing the list's sort order.
            return new CursorLoader(getContext(), getListUri(),
                    null, ContactsModel.PENDING_CONTACTS_WHERE_CLAUSE, null,
                    viewModel.getSortOrder());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            viewModel.onPendingContactsLoadFinished(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            viewModel.onPendingContactsLoaderReset();
        }
    }

    private void updateExportIcon() {
        // A load can finish while the fragment is detached, when getActivity() returns null, so
        // the menu is only invalidated while attached.
        if (getActivity() != null) {
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    }
}
