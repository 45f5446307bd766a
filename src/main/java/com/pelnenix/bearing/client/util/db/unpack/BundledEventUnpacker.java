/*
 * Unpacks events that ship with the app, one event per call to next, from the JSON list in the
 * app-level "bundledEvents" setting. Each call advances a cursor, and unpackEvent then chooses one
 * of two paths for the entry. For an event not yet stored or not marked downloaded, it unzips the
 * event's database and assets, saves the Event, and records its data center and analytics. For an
 * event already downloaded, it only re-inflates and migrates the database through DatabaseManager.
 * Unzip progress goes to the optional BundledEventUnpackDelegate, and next is meant to be called
 * in sequence because the cursor is shared state.
 */
package com.pelnenix.bearing.client.util.db.unpack;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCDirectoryActionFact;
import com.pelnenix.bearing.analytics.facts.CCDirectoryActionItem;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRelatedPathHelper;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SettingsHelper;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.startup.BundledEventUnpackDelegate;
import com.pelnenix.bearing.client.util.db.DatabaseManager;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unpacks bundled events from the apps assets.
 */
public class BundledEventUnpacker {

    private static final String TAG = BundledEventUnpacker.class.getSimpleName();
    /**
     * Lazily loaded copy of the setting. It stays null when the setting is absent or not a
     * JSONArray, so the load is retried on every later access.
     */
    private JSONArray _packagedEvents;
    /**
     * Cursor into the packaged list. It starts at -1 so the first next call pre-increments it to
     * 0.
     */
    private int _index = -1;

    public int getCount() {
        // Returns 0 when the list can't be loaded, so callers see a missing or malformed setting
        // as no events.
        return getPackagedEvents() != null ? getPackagedEvents().length() : 0;
    }

    public boolean isEmpty() {
        // True for zero entries, which includes the case where the list failed to load.
        return getCount() > 0 ? false : true;
    }

    /**
     * Unpack and inflate the next event.
     */
    public void next(BundledEventUnpackDelegate unpackDelegate) {

        if (getPackagedEvents() == null) {
            return;
        } else if (++_index > getPackagedEvents().length()) {
            // all events unpacked
            return;
        }
        // When _index equals the length (the call after the last entry), optJSONObject returns
        // null, so the method also stops here. An entry that isn't an object is skipped, but it
        // still uses up an index.
        JSONObject eventObject = getPackagedEvents().optJSONObject(_index);
        if (eventObject == null) {
            return;
        }
        // A failure is only logged. The cursor has already moved on, so the next call goes to the
        // following entry rather than retrying this one.
        boolean eventUnpacked = unpackEvent(eventObject, unpackDelegate);

        if (!eventUnpacked) {
            CCLogger.error(String.format("%s:unpack failed to unpack %s", getClass().getSimpleName(), eventObject.optString("name")));
        }

        // clean up
        Event.setSelectedEvent((JSONObject) null);

    }

    protected JSONArray getPackagedEvents() {
        if (_packagedEvents == null) {
            try {
                // The cast throws ClassCastException when the stored setting has another type. The
                // catch leaves the cache null, so getCount reports 0.
                _packagedEvents = (JSONArray) SettingsHelper.settingJSONForName("bundledEvents", DBContext.DBContextType.APP);
            } catch (ClassCastException ccEx) {
                CCLogger.error(String.format("%s:getPackagedEvents.  Data not in JSONArray format.  %s", getClass().getSimpleName(), ccEx));
            }
        }
        return _packagedEvents;
    }

    protected boolean unpackEvent(JSONObject eventObject, BundledEventUnpackDelegate unpackDelegate) {

        // Each entry must wrap the event data under "event". The outer object is used here only
        // for its "name" in the failure log.
        JSONObject eventJSON = eventObject.optJSONObject("event");
        if (eventJSON == null) {
            return false;
        }

        String eventOid = eventJSON.optString("oid");

        Event event = (Event) SyncObject.findFirstByOid(Event.class, eventOid);
        boolean successfullyMigratedAndInflated = false;

        // A missing or not-yet-downloaded event gets a full inflation from the bundle and JSON. A
        // downloaded one only has its database migrated, and its assets and Event record are left
        // as they are.
        if (event == null || !event.getIsDownloaded()) {
            successfullyMigratedAndInflated = inflateBundledEvent(eventOid, eventJSON, unpackDelegate);
        } else {    // the event has already been inflated, but now needs to be migrated
            successfullyMigratedAndInflated = migrateAndInflateEvent(eventOid, unpackDelegate);
        }

        return successfullyMigratedAndInflated;
    }

    /**
     * Migrates and inflates an event that has already been inflated before.
     *
     * @param eventOid - the oid of the event to be inflated
     * @return - boolean indicating the success of the migration / inflation
     */
    public boolean migrateAndInflateEvent(String eventOid, BundledEventUnpackDelegate unpackDelegate) {
        DatabaseManager databaseManager = new DatabaseManager();
        String bundledDbPath = EventRelatedPathHelper.getBundledDatabase(eventOid);
        String databaseDestinationFolder = EventRelatedPathHelper.getDatabaseDestinationFolder(eventOid);
        String databaseFilename = EventRelatedPathHelper.getDatabaseDestinationFilename(eventOid);

        // The delegate is passed through so migration can report progress. The outcome is returned
        // as-is after a failure is logged.
        boolean success = databaseManager.inflateBundledDatabaseAndMigrateDb(databaseDestinationFolder, databaseFilename, bundledDbPath, DBContext.DBContextType.EVENT, unpackDelegate);

        if (!success) {
            CCLogger.error("unable to successfully migrate database from bundle!");

            return false;
        }

        return true;
    }

    /**
     * Inflate bundled event.
     */
    public boolean inflateBundledEvent(String eventOid, JSONObject eventObject, BundledEventUnpackDelegate unpackDelegate) {

        String bundledDbPath = EventRelatedPathHelper.getBundledDatabase(eventOid);
        String bundledAssetsPath = EventRelatedPathHelper.getBundledAssets(eventOid);
        String assetsDestinationFolder = FileManager.getAssetAbsolutePath();
        String databaseDestinationFolder = EventRelatedPathHelper.getDatabaseDestinationFolder(eventOid);
        File assetAbsoluteFileObj = new File(assetsDestinationFolder);
        // Only transactionSuccessfullyCommitted gets a starting value of false. The other two
        // flags are assigned before they are read.
        boolean successfullyUnpackedDb, successfullyUnpackedAssets, transactionSuccessfullyCommitted = false;

        // The destination must exist before the free-space check below queries it.
        if (!assetAbsoluteFileObj.exists()) {
            assetAbsoluteFileObj.mkdirs();
        }

        // Check if enough space
        if (!FileManager.getInstance().pathHasFreeSpace(assetsDestinationFolder)) {
            // Warn user of error
            String errorMsg = String.format("Error unpacking event at %s, not enough space", bundledDbPath);
            CCLogger.error(TAG, "inflateBundledEvent", errorMsg);
            return false;
        }

        // Unzip the event's database for use locally
        String databaseFileLocation = FileManager.getInstance().unzipZipArchiveFromPathToPathWithTargetFilename(
                bundledDbPath,
                databaseDestinationFolder,
                EventRelatedPathHelper.getDatabaseDestinationFilename(eventOid),
                true,
                unpackDelegate);

        // The unzip call returns the extracted file's location, or null on failure.
        successfullyUnpackedDb = databaseFileLocation != null;

        if (!successfullyUnpackedDb) {
            CCLogger.error(TAG, "inflateBundledEvent: failed to unpack event database for eventOid=" + eventOid + ".  cannot continue.");
            // Still false here. Nothing has been saved yet, and no assets have been unpacked.
            return transactionSuccessfullyCommitted;
        }

        if (unpackDelegate != null) {
            // Tells the delegate that the coming unzip is the asset bundle, so it can report that
            // phase separately from the database.
            unpackDelegate.setUsingAssets(true);
        }

        //save onto the phone
        successfullyUnpackedAssets = FileManager.getInstance().unzipZipArchiveFromPathToPath(bundledAssetsPath, assetsDestinationFolder, false, unpackDelegate) != null;

        //need to go get the theme.json from the unpacked bundledDirectory and move it to eventAssets path
        if (!successfullyUnpackedAssets) {
            // Missing assets are not fatal. The database is already in place, so the Event is
            // still saved.
            CCLogger.warn(TAG, "inflateBundledEvent: ", String.format("failed to unpack assets bundle for %s but will continue.", eventOid));
        } else // move theme file to event asset folder (not current working directory of main asset bundle)
        {
            // Assets unzip into the shared asset folder, so theme.json is copied into this event's
            // own folder. This runs only when the assets unpacked.
            boolean moved = moveThemeJsonToEventPath(eventOid);
            if (!moved) {
                CCLogger.warn(TAG, "inflateEvent: failed to move theme data to event file path.");
            }
        }

        Event event = Event.fromJSON(eventObject);
        boolean successfullySavedEvent = false;

        try {
            event.setIsDownloaded(true);
            // Marks the event as downloaded and sets its last update to the epoch (Date(0)), the
            // earliest possible date.
            event.setLastUpdate(new Date(0));

            // save reports failure as -1.
            successfullySavedEvent = event.save() != -1;

            // set the event's data center
            if (successfullySavedEvent) {
                // The event takes the currently selected app data center, recorded only once the
                // save succeeded.
                PreferencesHelper.setEventDataCenter(eventOid, PreferencesHelper.getSelectedAppDataCenter());
            }

            // Both analytics calls run whether or not the save succeeded. Only the returned value
            // depends on it.
            AnalyticsEngine.logEventDirectoryMetrics(null, TrackedActionType.EVENT_DOWNLOADED, eventOid);
            CCAnalyticsExtentions.trackFact(() -> {

                CCDirectoryActionItem item = new CCDirectoryActionItem(null, eventOid, null, null);
                return new CCDirectoryActionFact(item);

            });
            // The result is the save outcome. An exception from any step in the try block skips
            // this assignment and leaves false.
            transactionSuccessfullyCommitted = successfullySavedEvent;
        } catch (Exception e) {
            CCLogger.error("Exception trying to save event " + e.getMessage());
        }

        return transactionSuccessfullyCommitted;
    }


    /**
     * Copy theme data from main assets path to event path
     *
     * @param eventOid the event id
     * @return true if copied
     */
    private boolean moveThemeJsonToEventPath(String eventOid) {
        // Copies from the shared asset folder. The source file stays where it is.
        File tempSource = new File(FileManager.getAssetAbsolutePath(), "theme.json");
        File target = new File(FileManager.getEventAssetAbsolutePath(eventOid), "theme.json");
        long transferred;
        try {
            transferred = FileManager.copy(tempSource, target);
        } catch (IOException e) {
            return false;
        }

        // A copy of zero bytes counts as failure, just like an IOException.
        return transferred > 0;
    }
}
