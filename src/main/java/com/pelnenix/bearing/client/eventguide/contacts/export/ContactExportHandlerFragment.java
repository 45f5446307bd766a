/*
 * Runs the export of one contact as a chain of steps. doExport first waits until the fragment is
 * started, then asks for the contacts permissions when the activity manages them. chooseAccount
 * either picks the only account or shows a dialog, which calls onSelectAccount through the
 * delegate. onSelectAccount exports in the background and shows a toast with the result. The
 * exportRequested flag carries a request made too early over to onStart.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.Manifest;
import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionDelegate;

import java.util.List;

/**
 * A fragment without view that exports one contact (argument "oid") to the device's address book:
 * it asks for the contacts permissions, lets the user choose the account when there are several, and
 * reports the outcome. It is kept across configuration changes while the export runs.
 */
public class ContactExportHandlerFragment extends Fragment implements AccountSelectionDialog.AccountSelectionDelegate
{
    public static final String TAG = ContactExportHandlerFragment.class.getSimpleName();

    /**
     * Identifies this fragment's request to the activity's permission manager.
     */
    private static final int REQUEST_CODE_CONTACTS_PERMISSIONS = 33;

    private final ContactsAPIHandler contactsAPIHandler = new ContactsAPIHandler();
    /**
     * Set when doExport runs before the fragment is started; onStart clears it and runs the export
     * then.
     */
    private boolean exportRequested;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Keeps the same instance, together with its handler and pending flag, across
        // configuration changes.
        setRetainInstance( true );
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if ( exportRequested )
        {
            // Cleared before retrying, so that doExport can set it again if the fragment is still
            // not ready.
            exportRequested = false;
            doExport();
        }
    }

    /**
     * Starts the export; when the fragment is not started yet, it starts once it is.
     */
    public void doExport()
    {
        FragmentActivity activity = getActivity();
        // With no activity, not added, or not yet started, the export is postponed and not
        // dropped.
        if ( activity == null || !isAdded() || !isResumedOrStarted() )
        {
            exportRequested = true;
            return;
        }
        String[] permissions = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS };
        if ( activity instanceof ManagedPermissionActivity )
        {
            ( (ManagedPermissionActivity) activity ).getPermissionManager().requestPermissions(
                    REQUEST_CODE_CONTACTS_PERMISSIONS, permissions, new PermissionDelegate( activity, permissions )
                    {
                        @Override
                        public void onPermissionGranted()
                        {
                            chooseAccount();
                        }
                    }, null );
        }
        else
        {
            // Activities without the permission manager go straight to choosing the account,
            // without asking for permissions.
            chooseAccount();
        }
    }

    private boolean isResumedOrStarted()
    {
        return getLifecycle().getCurrentState().isAtLeast( androidx.lifecycle.Lifecycle.State.STARTED );
    }

    private void chooseAccount()
    {
        Account[] accounts = contactsAPIHandler.getAccounts();
        // With a single account, or with no fragment manager to show a dialog on, the first
        // account is used directly.
        if ( accounts.length == 1 || getFragmentManager() == null )
        {
            onSelectAccount( accounts[0] );
            return;
        }
        AccountSelectionDialog dialog = new AccountSelectionDialog();
        dialog.setDelegate( this );
        Bundle args = new Bundle();
        // The dialog receives the accounts through its arguments and reports the user's choice
        // through setDelegate.
        args.putParcelableArray( "accounts", accounts );
        dialog.setArguments( args );
        dialog.show( getFragmentManager(), TAG + "AccountSelection" );
    }

    @Override
    public void onSelectAccount( final Account account )
    {
        // Without the "oid" argument there is nothing to export, and no message is shown.
        final String oid = getArguments() != null ? getArguments().getString( "oid" ) : null;
        if ( oid == null )
        {
            return;
        }
        // Uses the application context, so the export and the toast do not depend on this fragment
        // still being attached.
        final Context context = ApplicationDelegate.getContext();
        new AsyncTask<Void, Void, List<Object>>()
        {
            @Override
            protected List<Object> doInBackground( Void... params )
            {
                return contactsAPIHandler.exportContacts( context, account, oid );
            }

            @Override
            protected void onPostExecute( List<Object> result )
            {
                // Any non-empty result counts as a successful export; null or empty shows the
                // failure message.
                boolean exported = result != null && !result.isEmpty();
                Toast.makeText( context, exported ? R.string.contacts_my_contacts_export_success_message
                        : R.string.contacts_my_contacts_export_failure_message, Toast.LENGTH_SHORT ).show();
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }
}
