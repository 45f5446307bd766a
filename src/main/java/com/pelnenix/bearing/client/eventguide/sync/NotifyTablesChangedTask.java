package com.pelnenix.bearing.client.eventguide.sync;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.ArrayList;

/**
 * Tells the content resolver's observers of the selected event that the tables a sync wrote have changed
 */
class NotifyTablesChangedTask extends AsyncTask<Void, Void, Void> {

    private final ArrayList<String> tables;

    NotifyTablesChangedTask(SynchronizationClient client, SyncObservable observed) {
        ArrayList<String> synced = observed.getTables();
        // copy now: the observable clears its tables when its state changes
        this.tables = synced == null ? new ArrayList<String>() : new ArrayList<>(synced);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Event event = Event.getSelectedEvent();
        ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
        if (event == null || resolver == null) {
            return null;
        }

        for (String table : tables) {
            // entity URIs name the tables with dashes (schedule_items -> schedule-items)
            EventContentProvider.notifyForUri(EventContentProvider.buildEntityUri(event, table.replace('_', '-')).build(), event, resolver);
            EventContentProvider.notifyForTableDeletion(table, event.getOid(), resolver);
        }
        return null;
    }
}
