/*
 * Runs the attendee downsync as background work. enqueueWork schedules the service under a fixed
 * job id, and each handled intent runs one AttendeeSync.sync.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;

public class AttendeeSyncService extends JobIntentService {
    private static final String TAG = AttendeeSyncService.class.getSimpleName();

    public static void enqueueWork(Context context) {
        // JobIntentService expects the same job id for every enqueue of a given service class.
        enqueueWork(context, AttendeeSyncService.class, R.id.attendee_sync_service_job, new Intent(context, AttendeeSyncService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        syncAttendees();
    }

    protected void syncAttendees() {
        AttendeeSync attendeeSync = new AttendeeSync();

        try {
            attendeeSync.sync();
        } catch (InterruptedException e) {
            // no-op here
        }
    }
}
