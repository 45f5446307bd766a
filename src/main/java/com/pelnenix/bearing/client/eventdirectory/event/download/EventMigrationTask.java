/*
 * Migrates an event's database in two stages: first with the utility's default call, then with the
 * native spec, and the second stage runs only when the first returns SUCCESS. Whatever the status,
 * if an event record is found by the id, it is saved as the opened event. When the game feature is
 * on, game settings are then fetched and stored.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility.MigrationStatus;
import com.pelnenix.bearing.client.util.db.MigrationSpec;
import com.pelnenix.bearing.game.model.json.GameJSON;
import com.pelnenix.util.CCLogger;

public class EventMigrationTask extends EventBasicOperation {
    private static final String TAG = EventMigrationTask.class.getSimpleName();

    public static EventMigrationTask newInstance(String eventOid) {
        return new EventMigrationTask(eventOid);
    }

    public EventMigrationTask(String eventOid) {
        super(eventOid);
    }

    public MigrationStatus migrateEvent() {
        return migrateEvent(eventOid);
    }

    /**
     * Returns the first stage's status if it is not SUCCESS, otherwise the native stage's status;
     * a failed migration does not stop the opened-event save below.
     */
    protected MigrationStatus migrateEvent(String eventOid) {
        MigrationStatus result = migrateDownloadedDatabase(eventOid);

        if (result == MigrationStatus.SUCCESS) {
            // migrate the local database with the native spec if necessary
            result = migrateLocalDatabase(eventOid);
        }

        // Looked up after both migrations; a missing record skips both the opened-event save and
        // the game settings, and the migration status is returned unchanged.
        Event e = Event.findFirstByOid(Event.class, eventOid);
        if (e != null) {
        	// save the event as the opened event
            OpenedEvent openedEvent = new OpenedEvent(e);
            openedEvent.save();

            downloadGameSettings();
        }
        return result;
    }
    
    protected MigrationStatus migrateDownloadedDatabase(String eventOid) {
        return EventDatabaseMigrationUtility.migrate(ApplicationDelegate.getContext(), eventOid);
    }

    /*
         * Migrates the newly-loaded database if necessary, using the native migration spec.
         */
    protected MigrationStatus migrateLocalDatabase(String eventOid) {
        return EventDatabaseMigrationUtility.migrate(ApplicationDelegate.getContext(), eventOid, new MigrationSpec.NativeSpec());
    }

    /**
     * For an event with the game feature enabled, download and save the game settings.
      */
    private void downloadGameSettings() {
        if (!ApplicationSettings.isFeatureEnabled("game")) {
            return;
        }
        // A fresh instance built with no arguments supplies the URL; migrateEvent calls this only
        // after saving the opened event.
        OpenedEvent store = new OpenedEvent();
        String gameHref = store.getGameSettingsUrl();
        if (TextUtils.isEmpty(gameHref)) {
            return;
        }
        // Only an IllegalArgumentException from building or saving the game JSON is logged and
        // swallowed; any other exception reaches the caller of migrateEvent.
        try {
            GameJSON gameJson = new GameJSON(gameHref);
            gameJson.save(ApplicationDelegate.getContext().getContentResolver());
        } catch (IllegalArgumentException e) {
            CCLogger.warn(TAG, "downloadGameSettings", "Unable to download game settings - " + e.getMessage());
        }
    }
}
