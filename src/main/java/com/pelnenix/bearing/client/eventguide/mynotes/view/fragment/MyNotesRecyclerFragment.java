/*
 * Hosts the user's notes list: loads notes with a loader, shows them through an adapter held by
 * the view model, and offers export by email and swipe-to-delete. Deletion spans three classes. A
 * row's delete button calls the action listener, which records the row position and shows the
 * confirmation dialog. On confirm, the dialog deletes the note and calls onMyNoteDeleted, which
 * removes that row from the adapter. The recorded position is saved in instance state and the
 * dialog's listener is reattached after recreation, so a confirm after rotation still removes the
 * right row. Every resume, and every local broadcast about user syncs and updates received between
 * onStart and onStop, restarts the loader.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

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

import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.mynotes.IMyNotesAction;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNotesAsyncTaskLoader;
import com.pelnenix.bearing.client.eventguide.mynotes.view.activity.MyNotesActivity;
import com.pelnenix.bearing.client.eventguide.mynotes.view.adapter.MyNotesRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.mynotes.viewmodel.MyNotesViewModel;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.ItemTouchCallback;
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;

import java.util.List;

public class MyNotesRecyclerFragment extends RecyclerFragment
        implements LoaderManager.LoaderCallbacks<List<MyNote>>, MyNoteDeletionConfirmDialog.OnDeletedListener {

    private static final String TAG = MyNotesRecyclerFragment.class.getSimpleName();

    private BroadcastReceiver broadcastReceiver;

    // swipe to delete
    private ItemTouchHelperExtension helper;
    private ItemTouchHelperExtension.Callback itemTouchHelperCallback;

    private IMyNotesAction myNotesActionListener;
    /**
     * -1 means no deletion is pending; onMyNoteDeleted ignores negative values.
     */
    private int adapterPositionDeleted = -1; // to remove an item if a user decides to delete his note, and the deletion is successful.
    private final static String KEY_POSITION_DELETED = "key_position_deleted";

    private MyNotesViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // to show export option

        // The adapter and view model receive the same lazily created action listener, so row taps
        // and the view model report to one object.
        MyNotesRecyclerAdapter adapter = new MyNotesRecyclerAdapter(getMyNotesActionListener());
        viewModel = new MyNotesViewModel(adapter, getMyNotesActionListener());

        if (savedInstanceState != null) {
            // Restores the pending-deletion position so a dialog that survived recreation still
            // removes the intended row.
            adapterPositionDeleted = savedInstanceState.getInt(KEY_POSITION_DELETED, -1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(getString(R.string.my_notes_title));
        // Logs with the title string and the fragment arguments on every start.
        viewModel.logMyNotesMetrics(getString(R.string.my_notes_title), getArguments());
        // Paired with the unregister in onStop, so updates are received only while the fragment is
        // started.
        registerBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any row left swiped open so it is not still half-open when the user returns.
        if (helper != null) { helper.closeOpenedPreItem(); }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView =  super.onCreateView(inflater,container,savedInstanceState);
        // set the adapter to the recycler view
        getRecyclerView().setAdapter(viewModel.getAdapter());

        // only allow swipe to delete feature for this
        helper = new ItemTouchHelperExtension(getItemTouchHelperCallback());
        // Attaching connects swipe gestures on rows to the callback; each row exposes its delete
        // button through its Extension methods.
        helper.attachToRecyclerView(getRecyclerView());

        // Draws a vertical-list divider between note rows.
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        getRecyclerView().addItemDecoration(itemDecorator);

        return contentView;
    }

    @Override
    protected int getContentId() {
        return R.layout.my_notes_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set the empty list view
        viewModel.setEmptyListViewHolder(view);

        // The listener lives only in a field of the dialog and is lost on recreation, so the
        // restored dialog is found by the tag it was shown with.
        MyNoteDeletionConfirmDialog myNoteDeletionConfirmDialog = (MyNoteDeletionConfirmDialog)
                getFragmentManager().findFragmentByTag(MyNoteDeletionConfirmDialog.TAG);

        // if the dialog is still shown (e.g. after recreation), reassign the onDeletedListener
        if (myNoteDeletionConfirmDialog != null) {
            myNoteDeletionConfirmDialog.setOnDeletedListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initialize the data load
        getLoaderManager().initLoader(R.id.cc_my_notes_loader, null, this);
    }

    @Override
    public Loader<List<MyNote>> onCreateLoader(int id, Bundle args) {
        // Switched off again in onLoadFinished.
        setLoading(true);
        return new MyNotesAsyncTaskLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<MyNote>> loader, List<MyNote> data) {
        setLoading(false);
        // The empty view and export visibility are refreshed only after the new list is in place,
        // since both depend on it.
        viewModel.swapData(data);
        viewModel.updateEmptyView();
        updateExportIcon();
    }

    @Override
    public void onLoaderReset(Loader<List<MyNote>> loader) {
        // Drops the reference to the loader's list once the loader is reset.
        viewModel.swapData(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_notes_recycler_fragment, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Export is offered only when there are notes; updateExportIcon invalidates the menu so
        // this runs again after each load or emptying deletion.
        menu.findItem(R.id.action_export).setVisible((viewModel != null)&&(!viewModel.getAdapter().isEmpty()));
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_export) {
            // Assumes the hosting activity is a MyNotesActivity; the cast fails in any other host.
            viewModel.shareNotesByEmail((MyNotesActivity) getActivity());
            viewModel.logNotesExportMetrics();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // persist the position of the note pending deletion
        outState.putInt(KEY_POSITION_DELETED, adapterPositionDeleted);
        super.onSaveInstanceState(outState);
    }

    private void registerBroadcastReceiver() {
        // The null check keeps a repeated onStart from registering a second receiver;
        // unregisterBroadcastReceiver clears the field so the next start registers again.
        if(broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Skips the reload when a broadcast arrives while the fragment is not attached
                    // to an activity.
                    if(isAdded()) {
                        reloadList();
                    }
                }
            };

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelnenix.userAggregateSynced");
            intentFilter.addAction("com.pelnenix.userUpdated");
            final LocalBroadcastManager localBroadcastManager
                    = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void unregisterBroadcastReceiver() {
        if(broadcastReceiver != null) {
            final LocalBroadcastManager localBroadcastManager
                    = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    private void reloadList() {
        // Re-init the loader
        getLoaderManager().restartLoader(R.id.cc_my_notes_loader, null, this);
    }

    /**
     * Created on first use and then reused, so the adapter and view model hold the same listener.
     */
    private IMyNotesAction getMyNotesActionListener() {
        if(myNotesActionListener == null) {
            myNotesActionListener = new MyNotesActionListener();
        }

        return myNotesActionListener;
    }

    private void updateExportIcon() {
        // Without an activity there is no menu to refresh, for example when called after detach.
        if(getActivity() != null) {
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    }

    @Override
    protected Uri getListUri() {
        return null;
    }

    @Override
    public void onMyNoteDeleted() {
        // Nothing is removed unless showDeleteConfirmationDialog recorded a row position.
        if (adapterPositionDeleted >= 0) {
            // remove the note and refresh the list if permanent deletion succeeds
            viewModel.getAdapter().removeNote(adapterPositionDeleted);

            // The menu needs refreshing only when the last note is gone; for example, deleting the
            // only note leaves the adapter empty, the menu is invalidated and export is hidden.
            if (viewModel.getAdapter().isEmpty()) {
                updateExportIcon();
            }
        }
    }

    private ItemTouchHelperExtension.Callback getItemTouchHelperCallback() {
        if (itemTouchHelperCallback == null) {
            // Created once with 0 and ItemTouchHelper.START and reused each time the view is
            // recreated.
            itemTouchHelperCallback = new ItemTouchCallback(0, ItemTouchHelper.START);
        }
        return itemTouchHelperCallback;
    }

    private class MyNotesActionListener implements IMyNotesAction {

        @Override
        public void login() {
            try {
                AuthenticationHelper.redirectActivityToLoginPage(getActivity()
                        , "nx://notes");
            } catch (Exception e) {
                CCLogger.error(TAG
                        , "login"
                        , "Exception occurred while logging in"
                        , e);
            }
        }

        @Override
        public void showDeleteConfirmationDialog(CompassItem compassItem, int position) {
            // persist the adapter position
            adapterPositionDeleted = position;
            // initialize and show the fragment
            MyNoteDeletionConfirmDialog dialog = MyNoteDeletionConfirmDialog.newInstance(compassItem);
            // Sets the listener directly here; onViewCreated sets it again if the dialog outlives
            // this view.
            dialog.setOnDeletedListener(MyNotesRecyclerFragment.this);
            // Shown under TAG so that onViewCreated can find it after recreation.
            dialog.show(getFragmentManager(), MyNoteDeletionConfirmDialog.TAG);
        }
    }
}
