/*
 * Runs one sync, named by a type string, on a background thread, then shows a short toast saying
 * whether it ended or failed. doInBackground picks DatabaseSync, AttendeeSync or UserAggregateSync
 * by matching the string against the CalabashHelper constants. It yields true only when that sync
 * returns without throwing, and onPostExecute turns the result into the toast.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.DatabaseSync;
import com.pelnenix.bearing.client.eventguide.sync.usersync.UserAggregateSync;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.testing.CalabashHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the sync chosen on the debug sync page, then tells whether it ended.
 */
class DebugSyncTask extends AsyncTask<Void, Void, Boolean>
{
    private static final String TAG = DebugSyncTask.class.getSimpleName();

    final DebugSyncStartListener listener;
    private final String syncType;

    DebugSyncTask( DebugSyncStartListener listener, String syncType )
    {
        this.listener = listener;
        this.syncType = syncType;
    }

    @Override
    protected Boolean doInBackground( Void... params )
    {
        try
        {
            // A null syncType makes the string switch throw a NullPointerException, which the
            // catch below logs and turns into false.
            switch ( syncType )
            {
                case CalabashHelper.SYNC_AGGREGATE:
                    new DatabaseSync().sync();
                    break;
                case CalabashHelper.SYNC_ATTENDEE:
                    new AttendeeSync().sync();
                    break;
                case CalabashHelper.SYNC_USER_AGGREGATE:
                    // Each run gets its own new flag, starting at false.
                    new UserAggregateSync( new AtomicBoolean( false ) ).sync();
                    break;
                default:
                    // An unknown type returns false without logging anything, so the toast reports
                    // a failure.
                    return false;
            }
            return true;
        }
        catch ( Exception e )
        {
            CCLogger.error( TAG, "doInBackground", "The " + syncType + " sync failed", e );
            return false;
        }
    }

    @Override
    protected void onPostExecute( Boolean success )
    {
        // Both messages receive syncType as their format argument.
        Toast.makeText( ApplicationDelegate.getContext(),
                ApplicationDelegate.getContext().getString( success ? R.string.debug_sync_done : R.string.debug_sync_failed, syncType ),
                Toast.LENGTH_SHORT ).show();
    }
}
