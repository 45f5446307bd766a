package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

/**
 * Base of the native detail pages (sessions, people, attendees, organizations, locations, pages).
 * The page's item is named by the "tableName" and "oid" arguments. Once the view exists, the item
 * ({@link #buildDataModel()}) and the page's other objects ({@link #buildOtherObjects(Bundle)}) are loaded
 * off the main thread, then the title is set ({@link #setupTitleBarText()}) and
 * {@link #onFinishFetchingAllRelatedObjects()} shows them.
 *
 * @param <T> the type of the page's item
 */
public abstract class DetailFragment<T extends SyncObject> extends Fragment {

    /**
     * Written on the background thread in loadData before onPostExecute runs. It stays null until
     * the first load ends, or when no item has the oid.
     */
    private T dataModel;
    /**
     * Keeps the page-view metric to one per fragment instance, even though content changes reload
     * the page.
     */
    private boolean pageViewLogged;
    /**
     * Created once and reused for every uri registered.
     */
    private ContentObserver contentObserver;

    /**
     * @return the class of the page's item, read by oid
     */
    abstract Class<? extends T> getDataModelClass();

    /**
     * Sets the activity title for the item and returns it
     */
    protected abstract String setupTitleBarText();

    /**
     * @return the title of the item, as given to notes and analytics
     */
    protected abstract String getDetailContentTitle();

    protected String getTableName() {
        // Null when the fragment has no arguments or no "tableName" argument.
        return getArguments() != null ? getArguments().getString("tableName") : null;
    }

    protected String getOid() {
        return getArguments() != null ? getArguments().getString("oid") : null;
    }

    /**
     * @return the table name notes about this item are saved under
     */
    protected String getNoteTableName() {
        return getTableName();
    }

    protected T getDataModel() {
        return dataModel;
    }

    /**
     * Reads the page's item (called off the main thread)
     */
    protected T buildDataModel() {
        return SyncObject.findFirstByOid(getDataModelClass(), getOid());
    }

    /**
     * Builds what the page shows besides its item (called off the main thread, after the item is read)
     */
    protected void buildOtherObjects(Bundle savedInstanceState) {
    }

    /**
     * Shows what was loaded (called on the main thread)
     */
    protected void onFinishFetchingAllRelatedObjects() {
    }

    protected void logPageViewedMetric() {
        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.VIEW_TITLE, getDetailContentTitle());
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_DETAIL,
                getTableName(), getArguments(), parameterMap);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the subclasses' options-menu callbacks are called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts once the view exists, so onFinishFetchingAllRelatedObjects can fill it.
        loadData(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregistered in onDestroy, not onDestroyView, so changes can still arrive without a
        // view. onChange checks isAdded before reloading.
        unregisterContentObserver();
        super.onDestroy();
    }

    /**
     * Loads the item and the page's other objects again, and shows them
     */
    protected void loadData(final Bundle savedInstanceState) {
        // The serial executor runs reloads one after another, so an older load cannot finish after
        // a newer one and overwrite dataModel.
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... voids) {
                T model = buildDataModel();
                // Set before buildOtherObjects, so that method can read getDataModel().
                dataModel = model;
                buildOtherObjects(savedInstanceState);
                return model;
            }

            @Override
            protected void onPostExecute(T model) {
                // The fragment may have been detached while loading. Then nothing is shown.
                if (!isAdded()) {
                    return;
                }
                setupTitleBarText();
                onFinishFetchingAllRelatedObjects();
                // A page view is logged once, and only when the item exists. A later reload that
                // finds the item logs it if the first load did not.
                if (!pageViewLogged && model != null) {
                    pageViewLogged = true;
                    logPageViewedMetric();
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Reloads the page whenever the content at the uri changes, until {@link #unregisterContentObserver()}
     */
    protected void registerContentObserver(Uri uri) {
        if (getActivity() == null || uri == null) {
            return;
        }
        if (contentObserver == null) {
            // The main-looper handler makes onChange run on the main thread. Reloads pass no saved
            // state.
            contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    if (isAdded()) {
                        loadData(null);
                    }
                }
            };
        }
        // notifyForDescendants is false, so only changes to this exact uri trigger a reload.
        getActivity().getContentResolver().registerContentObserver(uri, false, contentObserver);
    }

    protected void unregisterContentObserver() {
        if (contentObserver != null && getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    /**
     * Actions that create user data need a logged in user: when logged out, offers to log in (coming back to
     * this page) and returns true, so the caller does not go on
     */
    protected boolean actionRedirected(SyncableAction action) {
        // A logged-in user goes straight on with the action.
        if (AuthenticationHelper.isAuthenticated()) {
            return false;
        }

        AccessDialogBuilder builder = new AccessDialogBuilder.Login();
        builder.setOnClickDelegate(new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialog) {
                if (getActivity() != null) {
                    // Passes the "nxUrl" argument so that login returns to this page.
                    AuthenticationHelper.redirectActivityToLoginPage(getActivity(), getNxUrl());
                }
            }
        });
        AlertDialogFragment dialog = builder.build();
        // The action is stopped even when the fragment is detached and no dialog can be shown.
        if (dialog != null && isAdded()) {
            dialog.show(getParentFragmentManager());
        }
        return true;
    }

    /**
     * Offers to log in so that the action's data is synced; going on without logging in is handed to
     * {@link DetailOptionallyLoginCallback#onOptionalLoginIgnored(AlertDialogFragment)} with the dialog, whose
     * argument "optionalLoginDialogType" tells which action it was
     *
     * @param syncKey the app setting remembering that the user was asked
     * @param dialogType which action asked
     */
    protected void showLoginOptionDialog(String syncKey, int dialogType) {
        AlertDialogFragment dialog = new AccessDialogBuilder.LoginToSync(syncKey, null, new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialog) {
                if (getActivity() != null) {
                    AuthenticationHelper.redirectActivityToLoginPage(getActivity(), getNxUrl());
                }
            }

            @Override
            public void doNegativeClick(AlertDialogFragment dialog) {
                // Only subclasses that implement DetailOptionallyLoginCallback hear that the user
                // went on without logging in.
                if (DetailFragment.this instanceof DetailOptionallyLoginCallback) {
                    ((DetailOptionallyLoginCallback) DetailFragment.this).onOptionalLoginIgnored(dialog);
                }
            }
        }).build();

        if (dialog != null && isAdded()) {
            // Stored before showing, so the callback can tell which action asked.
            dialog.getArguments().putInt("optionalLoginDialogType", dialogType);
            dialog.show(getParentFragmentManager());
        }
    }

    /**
     * Opens the user's note on this page's item, for editing (a new note when there is none)
     */
    protected void showDetailEditNotesFragment() {
        if (getActivity() == null) {
            return;
        }
        // Read before the intent is built and passed along as an extra.
        CompassItem note = CompassItem.NoteFactory.getNoteWithTableNameAndEntityOid(getNoteTableName(), getOid());

        CompassUriBuilder builder = new CompassUriBuilder();
        builder.encodedPath("nx://notesEdit");
        builder.appendQueryParameter("tableName", getNoteTableName());
        builder.appendQueryParameter("oid", getOid());

        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), builder.toString());
        intent.putExtra("compass_item_tag", note);
        intent.putExtra("title", getDetailContentTitle());
        startActivity(intent);
    }

    /**
     * Null when the fragment has no arguments or no "nxUrl" argument.
     */
    private String getNxUrl() {
        return getArguments() != null ? getArguments().getString("nxUrl") : null;
    }
}
