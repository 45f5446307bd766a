package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.net.Uri;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventdirectory.event.cache.EventCache;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SurveyRespondentAccessToken;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.KeyStoreHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.FirebaseAppIndex;

import java.io.File;

/**
 * Removes a downloaded event together with its files and related local data.
 */
public class EventRemovalTask extends EventBasicOperation {
    private static final String TAG = EventRemovalTask.class.getSimpleName();

    public EventRemovalTask(String eventOid) {
        super(eventOid);
    }

    public void removeEvent() {
        // locate the file for this event and delete it
        String eventFolder = EventRelatedPathHelper.getEventFolder(eventOid);
        File eventFile = new File(eventFolder);
        StorageManager.getInstance().closeEventDatabase(eventOid);
        FileManager.getInstance().deleteDirectory(eventFile);
        if (EventRelatedPathHelper.getDatabaseDestinationFolder(eventOid) != null) {
            File dbFile = new File(EventRelatedPathHelper.getDatabaseDestinationFolder(eventOid));
            FileManager.getInstance().deleteDirectory(dbFile);
        }

        // also remove the unzipped archive file as well as zip file if needed
        cleanupTempDirectory();

        // set event downloaded state to false to indicate event removed
        // load event first
        Event event = SyncObject.findFirstByOid(Event.class, eventOid);
        // also remove the event from the EventCache
        EventCache eventCache = EventCache.getInstance();
        eventCache.removeEventFromCache(eventOid);
        if (event != null) {
            event.setIsDownloaded(false);
            event.setEventSecret(null);
            if (event.getIsPrivate()) {
                event.setDatabaseUrl(null);
            }

            try {
                event.save();
            } catch (Exception e) {
                String message = String.format("Error removing private event database url. event = %s. Error message = %s", event, e.getLocalizedMessage());
                CCLogger.error(TAG, "showRemoveConfirmationDialog", message, e);
            }
        }
        SurveyRespondentAccessToken.clearRespondentForEvent(eventOid);

        if (ApplicationSettings.isFeatureEnabled("game")) {
            Player.clearCurrentPlayer(ApplicationDelegate.getContext().getContentResolver());
        }
        NotificationSyncHelper.unsubscribeFromNotifications(eventOid);

        ApplicationDelegate.clearEventThemeContext(eventOid, ApplicationDelegate.getContext());

        // notify observers of the events uri that the events changed
        ApplicationDelegate.getContext().getContentResolver().notifyChange(AppContentProvider.getEventsUri(), null);

        // removing key for storing event database encryption password
        String keyName = String.format("db-encrypted-password-%s", eventOid);
        KeyStoreHelper keyStoreHelper = new KeyStoreHelper();
        keyStoreHelper.deleteKey(keyName);

        // clearing the stored database encryption password
        PreferencesHelper.setDbEncryptedPassword(eventOid, "");

        // deleting Firebase app indexing for the downloaded event
        String scheme = ApplicationDelegate.getContext().getString(R.string.cc_intent_filter_default_scheme);
        String authority = ApplicationDelegate.getContext().getString(R.string.cc_intent_filter_default_host);
        Uri fullUrl = new Uri.Builder().scheme(scheme)
                .authority(authority)
                .path(eventOid)
                .build();
        Task<Void> task = FirebaseAppIndex.getInstance().remove(fullUrl.toString());
        task.addOnFailureListener(exception -> CCLogger.error(TAG, "Failed to remove app indexing from local device, exception: " + exception));
    }
}
