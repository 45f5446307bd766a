/*
 * Attaches a paged adapter to the recycler, then gets a view model scoped to the fragment and
 * built for the selected event and an optional starting search term, and feeds each loaded page
 * list into the adapter. The view model's hidden flag drives the options menu: every change
 * rebuilds the menu, whose visibility item appears only to signed-in users and whose title and
 * confirmation dialog offer the opposite of the current state.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.attendees.presentation.AttendeeVisibilityRequest;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui.AttendeeListAdapter;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui.AttendeeListViewModel;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui.AttendeeListViewModelFactory;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.contentprovider.AttendeeContentProvider;

import kotlinx.coroutines.CoroutineScopeKt;

/**
 * nx://attendees: the event's attendee list, page by page from {@link AttendeeListViewModel}, searched from the
 * menu's search view; the menu also hides the signed-in user from the list, or shows them on it again.
 */
public class AttendeeListFragment extends RecyclerFragment {

    private final AttendeeListAdapter adapter = new AttendeeListAdapter() {
    };
    private AttendeeListViewModel viewModel;

    @Override
    protected int getContentId() {
        return R.layout.base_recyclerview_layout;
    }

    @Override
    protected Uri getListUri() {
        return AttendeeContentProvider.getUri("attendees");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getRecyclerView().setAdapter(adapter);
        setHasOptionsMenu(true);
        // The optional "search" argument starts the list already filtered; with no arguments the
        // term is null.
        String searchTerm = getArguments() != null ? getArguments().getString("search") : null;
        // ViewModelProvider keeps the view model across configuration changes, so the event oid
        // and search term take effect only when it is first created for this fragment.
        viewModel = new ViewModelProvider(this, new AttendeeListViewModelFactory(Event.getSelectedEventOid(), searchTerm))
                .get(AttendeeListViewModel.class);
        // Both observers follow the view's lifecycle, so they stop when the view is destroyed even
        // while the fragment lives on.
        viewModel.loadingResult.observe(getViewLifecycleOwner(),
                result -> adapter.submitList((PagedList<AttendeeListItem>) result.pagedList));
        // Invalidating the menu makes onCreateOptionsMenu run again, which rereads the flag and
        // retitles the visibility item.
        viewModel.hiddenOnAttendeeList.observe(getViewLifecycleOwner(), hidden -> requireActivity().invalidateOptionsMenu());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.attendee_list_fragment, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.attendee_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                viewModel.performSearch(query);
                // Returning false leaves the submit to the SearchView's default handling once the
                // search has started; since every text change also searches, results follow each
                // keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                viewModel.performSearch(newText);
                return true;
            }
        });
        // A flag that has not loaded yet (null) counts as not hidden: true gives the title
        // offering to show the profile again, while false or null offers to hide it.
        boolean hidden = Boolean.TRUE.equals(viewModel.hiddenOnAttendeeList.getValue());
        menu.findItem(R.id.attendee_visibility).setVisible(AuthenticationHelper.isAuthenticated())
                .setTitle(hidden ? R.string.attendees_list_hidden_profile_banner_button : R.string.attendees_list_hide_my_profile);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.attendee_visibility) {
            return super.onOptionsItemSelected(item);
        }
        // If the user is hidden now, confirming asks for the profile to be shown again; otherwise
        // it asks for it to be hidden, for the selected event, in a new main scope.
        boolean show = Boolean.TRUE.equals(viewModel.hiddenOnAttendeeList.getValue());
        new AlertDialog.Builder(requireContext())
                .setMessage(show ? R.string.attendees_list_hidden_profile_banner_button : R.string.attendees_list_hide_my_profile)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> new AttendeeVisibilityRequest(Event.getSelectedEventOid(), null)
                        .toggleShowOnAttendeeList(show, CoroutineScopeKt.MainScope()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
