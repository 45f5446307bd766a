/*
 * Starts a debug sync on click: it maps the fragment's sync type spinner position to one of three
 * sync type constants and runs a DebugSyncTask for it.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import com.pelnenix.bearing.R;
import com.pelnenix.util.testing.CalabashHelper;

class DebugSyncStartListener implements View.OnClickListener {
    final DebugSyncFragment fragment;

    DebugSyncStartListener(DebugSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        final Spinner syncTypeSpinner = (Spinner) this.fragment.getView().findViewById(R.id.sync_type_spinner);
        final CharSequence[] syncTypes = {CalabashHelper.SYNC_AGGREGATE, CalabashHelper.SYNC_ATTENDEE, CalabashHelper.SYNC_USER_AGGREGATE};
        final int selected = syncTypeSpinner.getSelectedItemPosition();
        // The array order must match the spinner entries; a position of 3 or more gives null, so
        // no task starts.
        final String syncType = selected < syncTypes.length ? syncTypes[selected].toString() : null;
        if (!TextUtils.isEmpty(syncType)) {
            // THREAD_POOL_EXECUTOR runs this task in parallel instead of queuing it behind other
            // AsyncTasks on the default serial executor.
            new DebugSyncTask(this, syncType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
