/*
 * Downloads one event for offline use. prepareEvent waits for app startup and fetches the event
 * record from the server. It then downloads four archives (assets, themes, icon packs and
 * database) to temporary paths, unpacks them into their final folders, rebuilds the event row and
 * migrates the event database. Each LargeFileDownloader reports back through the
 * ILongRunningProcessDelegate methods, which rename finished files, record errors and turn each
 * stage's local percent into overall progress. Start, progress, completion and failure go out as
 * local broadcasts, and completion or failure also reaches the optional callback. One
 * AtomicBoolean, shared with every downloader, carries both cancel and pause requests.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.accounts.NetworkErrorException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.event.cache.EventCache;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.startup.StartupService;
import com.pelnenix.bearing.client.util.db.DBContext;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.exception.DownloadException;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.net.LargeFileDownloader;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends EventMigrationTask, which supplies eventOid, migrateEvent and cleanupTempDirectory as
 * used here. It passes itself as the delegate to every downloader and unzip it starts, so their
 * callbacks arrive on this instance.
 */
public class EventDownloadTask extends EventMigrationTask implements ILongRunningProcessDelegate, Runnable
{
    private static final String TAG = EventDownloadTask.class.getSimpleName();
    private final int taskType = 1;

    /**
     * Set by cancel() and pause() and handed to each LargeFileDownloader. prepareEvent and
     * downloadEvent check it between steps and stop early once it is true.
     */
    private final AtomicBoolean cancel = new AtomicBoolean(false);
    /**
     * Last overall percent that was broadcast. It starts at 0, so the 0% update sent during
     * Initialize matches it and is not broadcast.
     */
    private int previousPercentOfTotal;

    /**
     * Stage whose start and end range converts downloader and unzip percentages into overall
     * progress. It is null until prepareEvent begins, and while null, progress updates are
     * ignored.
     */
    private IModuleStage currentStage = null;
    /**
     * Set only by processDidError during the DownloadDatabase stage. A non-null value makes
     * downloadEvent fail, and a DownloadException here makes onTaskFailed keep the event cached as
     * paused.
     */
    private Exception exception;

    /**
     * May be null; every call on it is guarded.
     */
    private final EventDownloadCallback callback;
    final boolean isUserInitiated;

    /**
     * Starts as the request's JSON, which may be null, and is replaced by the synced event's JSON
     * in prepareEvent. Later steps read download URLs and folder paths from it, and the flag and
     * progress keys are written into it.
     */
    private JSONObject eventJSON;
    /**
     * When non-empty, syncEvent uses this URL instead of building the standard fetch URL.
     */
    private String eventSyncUrl;

    /**
     * Creates a task that downloads the event described by the request.
     *
     * @param eventDownloadRequest
     * @param callback
     */

    public EventDownloadTask(EventDownloadRequest eventDownloadRequest, EventDownloadCallback callback)
    {
        super(eventDownloadRequest.getEventOid());
        isUserInitiated = eventDownloadRequest.isUserInitiated();
        this.callback = callback;
        // Before the sync this request JSON only decides whether a preview is fetched.
        this.eventJSON = eventDownloadRequest.getEventJSON();
        this.eventSyncUrl = eventDownloadRequest.getDirectoryInfoUrl();
    }

    public void run()
    {
        // The boolean result is dropped; outcomes reach listeners only through the callback and
        // broadcasts.
        this.prepareEvent();
    }

    /**
     * This method prepares an event inside download directory
     *
     * @return
     */
    protected boolean prepareEvent()
    {
        // The offline check comes first, so onTaskFailed takes its offline branch and reports a
        // NetworkErrorException.
        if (!NetworkAvailabilityCheck.isOnline())
        {
            this.onTaskFailed();
            return false;
        }

        boolean success = true;
        // Set before any progress call, so updates use the Initialize range, which maps every
        // percent to 0.
        currentStage = CreateStage.Initialize;

        // Make sure the startup task has completed
        if (!executeAppStartupTask()) {
            success = false;
            this.onTaskFailed();
            return success;
        }

        // Unpublished events are fetched as preview
        boolean usePreview = this.eventJSON != null && !this.eventJSON.optBoolean("published", true);

        // usePreview is true only when the request JSON exists and explicitly has published set to
        // false; a missing key counts as published. A retries value of 1 allows one extra request
        // after a timeout.
        Event event = syncEvent(this.eventOid, usePreview, 1, this.eventSyncUrl);

        if (event == null)
        {
            success = false;
            this.onTaskFailed();
            return success;
        }

        // Saving here stores the event row, including any secret taken from the sync URL, before
        // any files are fetched. writeEventInfoToDatabase later reads that secret back when it
        // replaces the row.
        event.save();
        // From here eventJSON is the server's copy, so is_downloaded and all download URLs come
        // from the fresh record.
        this.eventJSON = event.toJSON();

        // A cancel or pause during the sync returns without notifying the callback or broadcasting
        // a failure.
        if (cancel.get())
        {
            return false;
        }

        try
        {
            // The downloading flag is stored with the cached JSON so EventCache shows the event as
            // in progress. A JSONException is only logged, and the download still proceeds.
            this.eventJSON.put("flag", "downloading");
            EventCache.getInstance().addEventToCache(this.eventJSON, "downloading");
        }
        catch (JSONException e)
        {
            CCLogger.error(TAG, "prepareEvent", "Preparing event JSON failed due to JSONException", e);
        }

        // Announces the start before any progress update is sent.
        this.processDidBeginTask(this);
        this.processDidUpdateToPercentComplete(0);

        // An event already marked is_downloaded skips fetching and unpacking but still goes
        // through migration below. Each later step runs only if the one before it succeeded and
        // the flag was not set after downloading.
        if (!this.eventJSON.optBoolean("is_downloaded"))
        {
            if (!this.downloadEvent(this.eventJSON) || cancel.get())
            {
                success = false;
            }
            else
            {
                if (!inflateEvent())
                {
                    success = false;
                }
                else
                {
                    if (!writeEventInfoToDatabase())
                    {
                        success = false;
                    }
                }
            }
        }

        // Short-circuit evaluation means migrateEvent is called only when the earlier steps
        // succeeded. Any status other than SUCCESS fails the task.
        if (success && this.migrateEvent(this.eventOid) == EventDatabaseMigrationUtility.MigrationStatus.SUCCESS)
        {
            this.currentStage = CreateStage.Finished;
            this.processDidUpdateToPercentComplete(100);
            success = true;
        }
        else
        {
            success = false;
        }

        // After a cancel or pause the result is returned without cleaning temp files or notifying
        // anyone. cancel() does its own cleanup, and pause() leaves the event cached as paused.
        if (cancel.get())
        {
            return success;
        }

        // Temp cleanup runs on both success and failure, before listeners are told the result.
        cleanupTempDirectory();

        if (success)
        {
            this.onTaskCompleted();
        }
        else
        {
            this.onTaskFailed();
        }

        return success;
    }

    /**
     * Marks the in-memory JSON as downloaded and drops the in-progress flag before broadcasting
     * it, and removes the event from EventCache. A progress of -1 leaves the progress extra out of
     * the completion intent.
     */
    private void onTaskCompleted()
    {
        try
        {
            eventJSON.put("is_downloaded", true);
        }
        catch (JSONException e)
        {
            CCLogger.warn(TAG, "processDidComplete: failed to mark event as downloaded.  e=" + e.getMessage());
        }

        eventJSON.remove("flag");
        EventCache.getInstance().removeEventFromCache(this.eventOid);

        if (this.callback != null)
        {
            this.callback.onDownloadCompleted(1, 0, this.eventOid, null, isUserInitiated);
        }

        broadcast(DownloadReceiver.getCompleteAction("event"), -1, this.eventJSON);
    }

    /**
     * An offline failure is reported before eventJSON is touched, so the flag and the cache entry
     * stay as they were, and the broadcast carries progress 0.
     */
    private void onTaskFailed()
    {
        if (!NetworkAvailabilityCheck.isOnline())
        {
            NetworkErrorException networkError = new NetworkErrorException();
            if (this.callback != null)
            {
                this.callback.onDownloadFailed(1, 5, this.eventOid, networkError, isUserInitiated);
            }
            broadcast(DownloadReceiver.getErrorAction("event"), 0, this.eventJSON, networkError);
            return;
        }

        int progress = 0;
        if (this.eventJSON != null)
        {
            this.eventJSON.remove("flag");
            // progress falls back to -1 when the JSON has no progress key, and -1 then keeps the
            // extra out of the error broadcast. It stays 0 when eventJSON is null.
            progress = this.eventJSON.optInt("progress", -1);

            // A DownloadException keeps the event in the cache, flagged as paused with its last
            // progress. Any other failure removes the event from the cache.
            if (this.exception instanceof DownloadException)
            {
                try
                {
                    this.eventJSON.put("flag", "pausedDownload");
                    this.eventJSON.put("progress", progress);
                    EventCache.getInstance().addEventToCache(this.eventJSON, "pausedDownload");
                }
                catch (JSONException e)
                {
                    CCLogger.warn(TAG, "onTaskFailed", String.format("Error setting paused flag. EventDownloadTask: = %s, exception = %s.", this.eventOid, this.exception));
                }
            }
            else
            {
                EventCache.getInstance().removeEventFromCache(this.eventOid);
            }
        }

        if (this.callback != null)
        {
            this.callback.onDownloadFailed(1, 5, this.eventOid, this.exception, isUserInitiated);
        }

        broadcast(DownloadReceiver.getErrorAction("event"), progress, this.eventJSON, this.exception);
    }

    /**
     * This method cancels any downloading task which was set in motion
     * by this class
     */
    public void cancel()
    {
        // Setting the shared flag first lets the running task and its downloaders see the stop.
        cancel.set(true);

        EventCache.getInstance().removeEventFromCache(eventOid);

        // A stored event that was marked downloaded is reset and saved, so it no longer counts as
        // downloaded after a cancel.
        Event event = Event.findFirstByOid(Event.class, this.eventOid);
        if (event != null && event.isDownloaded())
        {
            event.setIsDownloaded(false);
            event.save();
        }

        // In case we are canceling a download that has started
        // Inform the files to remove their archives
        this.cleanupTempDirectory();
    }

    /**
     * This method pauses the download task
     */
    public void pause()
    {
        // Uses the same flag as cancel, so the running task stops in the same way. Unlike cancel,
        // it deletes nothing, and prepareEvent skips its own cleanup once the flag is set. The
        // event stays cached, flagged as paused. A JSONException leaves the cache unchanged,
        // because the put fails before addEventToCache is reached.
        cancel.set(true);
        if (this.eventJSON != null)
        {
            try
            {
                this.eventJSON.put("flag", "pausedDownload");
                EventCache.getInstance().addEventToCache(this.eventJSON, "pausedDownload");
            }
            catch (JSONException e)
            {
                // no-op
            }

        }
    }

    /**
     * This method handles downloading of the event
     *
     * @param eventJSONObject
     * @return
     */
    private boolean downloadEvent(JSONObject eventJSONObject)
    {
        // Begin downloading assets and database

        this.currentStage = CreateStage.DownloadAssets;
        // The stage is set before each download so that the downloader's percentages map into that
        // stage's range. The flag is checked between downloads, so no new download starts after a
        // cancel or pause.
        if (cancel.get())
        {
            return false;
        }

        // Missing asset, theme or icon pack URLs are only logged and skipped. Errors from these
        // three downloads do not set exception, so they do not make this method return false.
        this.downloadEventAssets(this.eventOid, EventRelatedPathHelper.getAssetDownloadUrl(eventJSONObject));
        this.currentStage = CreateStage.DownloadEventThemes;

        if (cancel.get())
        {
            return false;
        }

        this.downloadEventThemes(this.eventOid, EventRelatedPathHelper.getAllEventThemesDownloadUrl(eventJSONObject));
        this.currentStage = CreateStage.DownloadIconPacks;

        if (cancel.get())
        {
            return false;
        }

        this.downloadIconPacks(this.eventOid, EventRelatedPathHelper.getAllIconPacksDownloadUrl(eventJSONObject));
        this.currentStage = CreateStage.DownloadDatabase;

        if (cancel.get())
        {
            return false;
        }

        this.downloadEventDatabase(eventJSONObject, eventJSONObject.optString("database_url"));

        // Success means the flag is not set and no exception was recorded; processDidError records
        // one only while the database downloads.
        return !cancel.get() && this.exception == null;
    }

    /**
     * This method downloads the event Database and sets the TempLargeDownloads
     * directory to store the downloaded files.
     *
     * @param eventJSONObject
     * @param remoteUrl
     */
    private void downloadEventDatabase(JSONObject eventJSONObject, String remoteUrl)
    {
        if (eventJSONObject.optBoolean("is_downloaded"))
        {
            return;
        }

        // If for some reason, we already have a copy of the database, do not try to download the database.
        String eventOid = eventJSONObject.optString("oid");
        // A completed archive already at the final temp path is reused, so a later task skips this
        // download.
        File destination = new File(EventRelatedPathHelper.getDatabaseArchiveTempPath(eventOid));
        if (destination.exists())
        {
            return;
        }

        // To be safe from killing the app on low memory, we use a temp name for the file while downloading it.
        LargeFileDownloader downloader = generateDownloader(remoteUrl, EventRelatedPathHelper.getDatabaseArchiveTempPathWhileDownloading(eventOid));

        // A null downloader means the URL or destination was empty. For the database this is only
        // logged, and no exception is recorded.
        if (downloader != null)
        {
            // Kick off a synchronous download
            downloader.setDelegate(this);
            // On success, processDidComplete renames the in-progress file to the completed path
            // checked above, which is where unpackDatabase reads it.
            downloader.downloadFile();
        }
        else
        {
            CCLogger.error(TAG, "downloadEvent: cannot download event without database remoteUrl.  eventOid=" + eventOid);
        }
    }

    /**
     * This method downloads the event assets, and sets the TempLargeDownloads
     * directory to store the downloaded files.
     *
     * @param eventOid
     * @param assetsUrl
     */
    private void downloadEventAssets(String eventOid, String assetsUrl)
    {
        // If for some reason, we already have a copy of the archive, skip downloading assets
        File destination = new File(EventRelatedPathHelper.getAssetArchiveTempPath(eventOid));
        // Same reuse rule as the database: an existing completed assets archive skips the fetch.
        if (destination.exists())
        {
            return;
        }

        // To be safe from killing the app on low memory,
        // we use a temp name for the file while
        // downloading it.
        LargeFileDownloader downloader = generateDownloader(assetsUrl, EventRelatedPathHelper.getAssetArchiveTempPathWhileDownloading(eventOid));

        // Without an assets URL the task continues without assets.
        if (downloader != null)
        {
            // Kick off a synchronous download
            downloader.setDelegate(this);
            downloader.downloadFile();
        }
        else
        {
            CCLogger.warn(TAG, "downloadEvent: cannot download assets for event without asset url.  skipping.  eventOid=" + eventOid);
        }
    }

    /**
     * This method downloads the event themes.
     *
     * @param eventOid
     * @param eventThemesUrl
     */
    private void downloadEventThemes(String eventOid, String eventThemesUrl)
    {
        // If for some reason, we already have a copy of the archive, skip downloading event themes
        File destination = new File(EventRelatedPathHelper.getAllEventThemesArchiveTempPath(eventOid));
        // An existing completed themes archive skips the fetch.
        if (destination.exists())
        {
            return;
        }

        // No archive exists, download one
        LargeFileDownloader downloader = generateDownloader(eventThemesUrl, EventRelatedPathHelper.getAllEventThemesArchiveTempPathWhileDownloading(eventOid));

        // The finished file is moved into place by processDidComplete, as for the other archives.
        if (downloader != null)
        {
            // Kick off a synchronous download
            downloader.setDelegate(this);
            downloader.downloadFile();
        }
        else
        {
            CCLogger.warn(TAG, "downloadEvent: cannot download assets for event without event themes url.  skipping.  eventOid=" + eventOid);
        }
    }

    /**
     * This method downloads the icon packs.
     *
     * @param eventOid
     * @param iconPacksUrl
     */
    private void downloadIconPacks(String eventOid, String iconPacksUrl)
    {
        // If for some reason, we already have a copy of the archive, skip downloading icon packs
        File destination = new File(EventRelatedPathHelper.getAllIconPacksArchiveTempPath(eventOid));
        // An existing completed icon pack archive skips the fetch.
        if (destination.exists())
        {
            return;
        }

        // No archive exists, download one
        LargeFileDownloader downloader = generateDownloader(iconPacksUrl, EventRelatedPathHelper.getAllIconPacksArchiveTempPathWhileDownloading(eventOid));

        // A missing icon pack URL is only logged, and the download continues.
        if (downloader != null)
        {
            // Kick off a synchronous download
            downloader.setDelegate(this);
            downloader.downloadFile();
        }
        else
        {
            CCLogger.warn(TAG, "downloadEvent: cannot download assets for event without event themes url.  skipping.  eventOid=" + eventOid);
        }
    }

    /**
     * This method unpacks the downloaded archives and reloads the event
     * database.
     *
     * @return true if the database was unpacked
     */
    protected boolean inflateEvent()
    {
        // Assets, themes and icon packs are unpacked first, and their failures are only logged.
        // The return value comes from the database unpack alone, and the database reload below
        // runs even when that unpack failed.
        this.unpackAssets();
        this.unpackEventThemesGraphics();
        this.unpackIconPacksGraphics();
        boolean success = this.unpackDatabase();

        // Force a database reload after unpacking
        StorageManager.getInstance().forceReloadDatabase(new DBContext.EventDb(this.eventOid));

        return success;
    }

    /**
     * This method is responsible for writing the downloaded event information
     * into database
     *
     * @return true if successful
     */
    protected boolean writeEventInfoToDatabase()
    {
        // Both checks guard the delete-then-recreate below.
        if (this.eventOid == null)
        {
            return false;
        }

        if (this.eventJSON == null)
        {
            return false;
        }

        // Progress values of 0 and 100 in this stage map to overall 95 and 100.
        currentStage = CreateStage.WriteEventRecord;
        this.processDidUpdateToPercentComplete(0);

        String eventSecret = null;

        // The secret on the existing row is read before the row is deleted, because the
        // replacement row is rebuilt from eventJSON and given that secret explicitly.
        Event existingEvent = SyncObject.findFirstByOid(Event.class, this.eventOid);
        if (existingEvent != null)
        {
            eventSecret = existingEvent.getEventSecret();
            existingEvent.delete();
        }

        boolean success = false;
        try
        {
            // Any exception from parsing or saving leaves success false; by then the old row has
            // already been deleted.
            Event event = Event.fromJSON(this.eventJSON);
            event.setIsDownloaded(true);
            event.setEventSecret(eventSecret);
            event.save();
            success = true;
        }
        catch (Exception e)
        {
            CCLogger.error(TAG, "writeEventInfoToDatabase:", "failed to save event to database", e);
        }

        this.processDidUpdateToPercentComplete(100);

        return success;
    }

    /**
     * This method unpacks the downloaded assets to their correct local directory.
     */
    private void unpackAssets()
    {
        // Assets unzip into the shared asset folder, not the event folder; theme.json is then
        // copied into the event's own asset folder.
        this.currentStage = CreateStage.UnpackAssets;

        String assetArchivePath = EventRelatedPathHelper.getAssetArchiveTempPath(this.eventOid);
        String assetAbsolutePath = FileManager.getAssetAbsolutePath();

        // A missing archive and a failed unzip are treated the same way: both are only logged.
        File assetArchive = new File(assetArchivePath);
        if (!assetArchive.exists() ||
            FileManager.getInstance().unzipZipArchiveFromPathToPath(assetArchivePath, assetAbsolutePath, true, this) == null)
        {
            CCLogger.warn(TAG, "inflateEvent", String.format("failed to unpack assets archive for %s.", this.eventOid));
        }
        else
        {
            // Move the file over to the Event folder.
            if (!moveThemeJsonToEventPath())
            {
                CCLogger.warn(TAG, "inflateEvent: failed to move theme data to event file path.");
            }
        }

        // Remove the archive
        assetArchive = new File(assetArchivePath);
        // The archive is deleted whether or not the unpack worked, so a later run downloads it
        // again.
        if (assetArchive.exists())
        {
            assetArchive.delete();
        }
    }

    /*
     * Copies theme.json from the shared assets folder into the event's asset folder.
     */
    private boolean moveThemeJsonToEventPath()
    {
        boolean success = false;

        // theme.json is read from the shared asset folder and written to the event's asset folder.
        File assetsThemeJsonFile = new File(FileManager.getAssetAbsolutePath(), "theme.json");
        File eventPathThemeJson = new File(FileManager.getEventAssetAbsolutePath(this.eventOid), "theme.json");

        try
        {
            // Success requires copy to return a value above zero; an IOException also yields
            // false.
            success = FileManager.copy(assetsThemeJsonFile, eventPathThemeJson) > 0;
        }
        catch (IOException e)
        {               }
        return success;
    }

    private void unpackEventThemesGraphics()
    {
        // Themes unpack into a path derived from eventJSON rather than from eventOid alone.
        this.currentStage = CreateStage.UnpackEventThemes;

        String eventThemesArchivePath = EventRelatedPathHelper.getAllEventThemesArchiveTempPath(this.eventOid);
        String eventThemesAbsolutePath = EventRelatedPathHelper.getAllEventThemesAbsolutePath(this.eventJSON);

        File eventThemesArchive = new File(eventThemesArchivePath);
        if (!eventThemesArchive.exists() ||
            FileManager.getInstance().unzipZipArchiveFromPathToPath(eventThemesArchivePath, eventThemesAbsolutePath, true, this) == null)
        {
            CCLogger.warn(TAG, "inflateEvent", String.format("failed to unpack event themes archive for %s.", this.eventOid));
        }

        // Remove the archive
        eventThemesArchive = new File(eventThemesArchivePath);
        // The archive is deleted regardless of the unpack result.
        if (eventThemesArchive.exists())
        {
            eventThemesArchive.delete();
        }
    }

    private void unpackIconPacksGraphics()
    {
        // Icon packs also unpack into a path derived from eventJSON.
        this.currentStage = CreateStage.UnpackIconPacks;

        String eventIconPacksArchivePath = EventRelatedPathHelper.getAllIconPacksArchiveTempPath(this.eventOid);
        String eventIconPacksAbsolutePath = EventRelatedPathHelper.getAllIconPacksAbsolutePath(this.eventJSON);

        File eventIconPacksArchive = new File(eventIconPacksArchivePath);
        if (!eventIconPacksArchive.exists() ||
            FileManager.getInstance().unzipZipArchiveFromPathToPath(eventIconPacksArchivePath, eventIconPacksAbsolutePath, true, this) == null)
        {
            CCLogger.warn(TAG, "inflateEvent", String.format("failed to unpack icon packs archive for %s.", this.eventOid));
        }

        // Remove the archive
        eventIconPacksArchive = new File(eventIconPacksArchivePath);
        // The archive is deleted regardless of the unpack result.
        if (eventIconPacksArchive.exists())
        {
            eventIconPacksArchive.delete();
        }
    }

    /**
     * This method unpacks the database and returns true on successful unpacking.
     *
     * @return
     */
    private boolean unpackDatabase()
    {
        this.currentStage = CreateStage.UnpackDatabase;

        String databaseArchivePath = EventRelatedPathHelper.getDatabaseArchiveTempPath(this.eventOid);

        // The database is extracted under a fixed target filename in its destination folder, and a
        // null return means the extraction failed.
        String unzippedDatabasePath = FileManager.getInstance().unzipZipArchiveFromPathToPathWithTargetFilename(databaseArchivePath,
            EventRelatedPathHelper.getDatabaseDestinationFolder(this.eventOid),
            EventRelatedPathHelper.getDatabaseDestinationFilename(this.eventOid),
            true,
            this);
        File unzippedDatabase;

        // On failure the archive is removed too, so the next attempt downloads a fresh copy
        // instead of reusing the existing one.
        if (unzippedDatabasePath == null)
        {
            CCLogger.warn(TAG, "inflateEvent", String.format("failed to unpack database for %s.", this.eventOid));
            // Remove the archive
            unzippedDatabase = new File(databaseArchivePath);
            if (unzippedDatabase.exists())
            {
                unzippedDatabase.delete();
            }
            return false;
        }
        else
        {
            // Delete the temporary archive path.
            unzippedDatabase = new File(databaseArchivePath);
            unzippedDatabase.delete();
        }

        return true;
    }

    /**
     * Held only while executeAppStartupTask waits, so that it can be unregistered in the finally
     * block.
     */
    private BroadcastReceiver receiver;

    boolean executeAppStartupTask() {

        // The receiver is registered before the work is enqueued, so a finish broadcast that
        // arrives quickly is not missed.
        if (StartupService.startupTaskNeeded()) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            registerLocalBroadcastReceiver(countDownLatch);
            StartupService.enqueueWork(ApplicationDelegate.getContext(),
                    new Intent(ApplicationDelegate.getContext(), StartupService.class));

            try
            {
                // Waits at most three minutes. await returns false on timeout, which prepareEvent
                // treats as a failure, and the finally block unregisters the receiver on every
                // path.
                return countDownLatch.await(3, TimeUnit.MINUTES);
            }
            catch (InterruptedException e)
            {
                return false;
            }
            finally
            {
                unregisterLocalBroadcastReceiver();
            }
        }
        else
        {
            return true;
        }
    }

    private void registerLocalBroadcastReceiver(final CountDownLatch countDownLatch)
    {
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Any intent matching the filter releases the waiting thread; with a count of 1,
                // one broadcast is enough.
                countDownLatch.countDown();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.SPLASH_TASK_FINISHED");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, filter);
    }

    private void unregisterLocalBroadcastReceiver()
    {
        // The null check makes repeated calls harmless.
        if (receiver != null)
        {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * This method fetches the event from the server and returns the event
     * object, or null if it could not be fetched.
     *
     * @param eventCloudId
     * @param usePreview
     * @param retries number of attempts for download in case of timeouts
     * @return
     */
    protected Event syncEvent(String eventCloudId, boolean usePreview, int retries, String eventSyncUrl)
    {
        String eventSecret = null;
        String url;
        // For a supplied sync URL, usePreview and eventCloudId are ignored. Every query parameter
        // except event_secret is copied into a rebuilt URL. For example, a query of
        // a=1&event_secret=k becomes a=1, and k is held in eventSecret.
        if(!TextUtils.isEmpty(eventSyncUrl)){
            Uri syncUri = Uri.parse(eventSyncUrl);
            // The event secret is taken out of the sync uri and set on the event instead.
            Uri.Builder builder = Uri.parse(eventSyncUrl).buildUpon().clearQuery();
            for(String name : syncUri.getQueryParameterNames())
            {
                String value = syncUri.getQueryParameter(name);
                if("event_secret".equals(name))
                {
                    eventSecret = value;
                }
                else
                {
                    builder.appendQueryParameter(name, value);
                }
            }
            url = builder.toString();
        }else{
            // Without a sync URL, the cloud id is appended as a path segment to the standard fetch
            // URL, plus preview=preview for unpublished events.
            CompassUriBuilder uriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_EVENT_FETCH_URL);
            uriBuilder.appendPath(eventCloudId);
            if (usePreview)
            {
                uriBuilder.appendQueryParameter("preview", "preview");
            }
            url = uriBuilder.toString();
        }

        CompassHttpClient client = CompassHttpClient.getInstance();
        HttpResult extTask = client.get(url, null, null).waitForResponse();

        // Only a JSON result containing an event object yields an Event, and every returned event
        // has its updatedBy set to S.
        if (extTask instanceof JsonHttpResult)
        {
            JSONObject json = ((JsonHttpResult) extTask).json;

            if (json != null)
            {
                Event event = Event.fromJSON(json.optJSONObject("event"));

                if (event != null)
                {
                    if (!TextUtils.isEmpty(eventSecret))
                    {
                        event.setEventSecret(eventSecret);
                    }

                    event.setUpdatedBy("S");
                    return event;
                }
            }
        }
        else if (extTask instanceof ErrorHttpResult)
        {
            HubError error = ((ErrorHttpResult) extTask).error;
            // Only a timeout with retries left triggers another call. With the 1 passed by
            // prepareEvent, that means one retry and at most two requests.
            if (error != null
                    && error.getStatusCode() == HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT && retries > 0)
            {
                CCLogger.warn(TAG, "syncEvent", "Sync failed due to TimeoutException, retrying");
                // Retry
                return syncEvent(eventCloudId, usePreview, retries - 1, eventSyncUrl);
            }
        }

        // Any other result, including a JSON body with no event object, ends here with null.
        CCLogger.error(TAG, "syncEvent", "Sync failed - no event object returned");
        return null;
    }

    /**
     * This method creates a {@link LargeFileDownloader}, if the url and the
     * destination is available
     *
     * @param url
     * @param destination
     * @return
     */
    LargeFileDownloader generateDownloader(String url, String destination)
    {
        // An empty URL or destination yields null, which callers log and skip. Each downloader
        // receives this task's cancel flag.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(destination))
        {
            return null;
        }

        return new LargeFileDownloader(url, destination, cancel);
    }

    /**
     * This method moves a downloaded archive from its in-progress name to
     * its completed temp path
     *
     * @param downloader
     */
    private void moveDownloadFileToCompleted(LargeFileDownloader downloader)
    {
        if (downloader == null)
        {
            return;
        }

        String pathLocal = downloader.getPathLocal();
        if (pathLocal == null)
        {
            return;
        }

        String destination = null;
        // Maps each of the four in-progress paths to its completed path. A path that matches none
        // of them is left where it is.
        if (pathLocal.equals(EventRelatedPathHelper.getDatabaseArchiveTempPathWhileDownloading(this.eventOid)))
        {
            destination = EventRelatedPathHelper.getDatabaseArchiveTempPath(this.eventOid);
        }
        else if (pathLocal.equals(EventRelatedPathHelper.getAssetArchiveTempPathWhileDownloading(this.eventOid)))
        {
            destination = EventRelatedPathHelper.getAssetArchiveTempPath(this.eventOid);
        }
        else if (pathLocal.equals(EventRelatedPathHelper.getAllEventThemesArchiveTempPathWhileDownloading(this.eventOid)))
        {
            destination = EventRelatedPathHelper.getAllEventThemesArchiveTempPath(this.eventOid);
        }
        else if (pathLocal.equals(EventRelatedPathHelper.getAllIconPacksArchiveTempPathWhileDownloading(this.eventOid)))
        {
            destination = EventRelatedPathHelper.getAllIconPacksArchiveTempPath(this.eventOid);
        }

        if (destination == null)
        {
            return;
        }

        File downloadedFile = new File(pathLocal);
        File newFile = new File(destination);

        if (!downloadedFile.exists())
        {
            return;
        }

        // An older completed file is deleted first so the renamed file can take its place.
        if (newFile.exists())
        {
            newFile.delete();
        }

        downloadedFile.renameTo(newFile);
    }

    /**
     * This method cleans up an event in the event download directory. This
     * includes removing the event folder, the database folder and the temp
     * directory
     */
    private void removeDownload()
    {
        // Called from processDidError. It sends another start broadcast and switches currentStage
        // to a RemoveStage, so progress broadcasts during removal use the remove ranges.
        this.processDidBeginTask(this);
        this.currentStage = RemoveStage.Initialize;
        this.processDidUpdateToPercentComplete(0);

        String eventFolderPath = EventRelatedPathHelper.getEventFolder(this.eventOid);

        File eventFolder = new File(eventFolderPath);
        this.currentStage = RemoveStage.RemoveAssets;
        FileManager.getInstance().deleteDirectory(eventFolder);

        // The database folder is removed only when the helper returns a path for it.
        if (EventRelatedPathHelper.getDatabaseDestinationFolder(this.eventOid) != null)
        {
            File databaseDestinationFolder = new File(EventRelatedPathHelper.getDatabaseDestinationFolder(this.eventOid));
            FileManager.getInstance().deleteDirectory(databaseDestinationFolder);
        }

        // Clean the temp directory
        this.cleanupTempDirectory();

        this.currentStage = RemoveStage.Finished;
        this.processDidUpdateToPercentComplete(100);
    }

    /**
     * This method broadcasts the actions with progress, and event JSON after finishing each operation.
     * @param action
     * @param progress
     * @param eventJSON
     */
    protected void broadcast(String action, int progress, JSONObject eventJSON)
    {
        this.broadcast(action, progress, eventJSON, null);
    }

    /**
     * This method broadcasts the actions with progress, event JSON and exception
     * with the intent after finishing each operation.
     * @param action
     * @param progress
     * @param eventJSON
     * @param exception
     */
    protected void broadcast(String action, int progress, JSONObject eventJSON, Exception exception)
    {
        Intent intent = new Intent(action);

        // A progress of -1 means no value: the extra is left out and a warning is logged.
        if (progress != -1)
        {
            intent.putExtra("progress", progress);
        }
        else
        {
            CCLogger.warn(TAG, "broadcast", "progress not specified for action=" + action);
        }

        intent.putExtra("EventDownloadService.Extra.EventOid", this.eventOid);
        if (eventJSON != null)
        {
            String eventJsonString;
            if (eventJSON instanceof JSONObject)
            {
                eventJsonString = JSONObjectInstrumentation.toString((JSONObject) eventJSON);
            }
            else
            {
                eventJsonString = eventJSON.toString();
            }
            intent.putExtra("downloadJSONObject", eventJsonString);
        }

        if (exception != null)
        {
            // The exception travels in the intent as a Serializable extra.
            intent.putExtra("exception", exception);
        }

        // Nothing is broadcast while the app is in the background; completion and failure still
        // reach the callback.
        if (ApplicationDelegate.isForegrounded())
        {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
        }
    }

    // Stages
    public enum RemoveStage implements IModuleStage
    {
        Initialize(0, 0), RemoveAssets(0, 100), Finished(100, 100);

        private final int startPercent;
        private final int endPercent;

        RemoveStage(int startPercent, int endPercent)
        {
            this.startPercent = startPercent;
            this.endPercent = endPercent;
        }

        @Override
        public int percentOfTotal(int percent)
        {
            // Maps a stage-local percent linearly into the stage's range. RemoveAssets (0, 100)
            // turns a local 37 into 37, Initialize always gives 0 and Finished always gives 100.
            return Math.round(percent * ((this.endPercent - this.startPercent) / 100f)) + this.startPercent;
        }
    }

    public enum CreateStage implements IModuleStage
    {
        /**
         * The ranges run back to back from 0 to 100 in the order prepareEvent uses the stages:
         * downloads cover 0 to 60, unpacking 60 to 95 and the record write 95 to 100.
         */
        Initialize(0, 0), DownloadAssets(0, 20), DownloadEventThemes(20, 30), DownloadIconPacks(30, 40),
        DownloadDatabase(40, 60), UnpackAssets(60, 75), UnpackEventThemes(75, 80), UnpackIconPacks(80, 85),
        UnpackDatabase(85, 95), WriteEventRecord(95, 100), Finished(100, 100);

        private final int startPercent;
        private final int endPercent;

        CreateStage(int startPercent, int endPercent)
        {
            this.startPercent = startPercent;
            this.endPercent = endPercent;
        }

        @Override
        public int percentOfTotal(int percent)
        {
            // Example: DownloadDatabase (40, 60) with a local 50 gives round(50 × 0.2) + 40 = 50,
            // and a local 100 gives 60.
            return Math.round(percent * ((this.endPercent - this.startPercent) / 100f)) + this.startPercent;
        }
    }

    public interface IModuleStage
    {
        /**
         * Takes a stage-local percent and returns the overall percent.
         */
        int percentOfTotal(int percent);
    }

    // region ILongRunningProcessDelegate

    private void processDidBeginTask(Object task)
    {
        // Only this task itself triggers the start broadcast.
        if (task instanceof EventDownloadTask)
        {
            broadcast(DownloadReceiver.getStartAction("event"), -1, this.eventJSON);
        }
    }

    @Override
    public void processDidError(String errorString, Exception error)
    {
        // The error is stored only during the database download, so only that failure makes
        // downloadEvent return false and reaches the paused handling in onTaskFailed.
        if (this.currentStage != null && this.currentStage == CreateStage.DownloadDatabase)
        {
            this.exception = error;
        }

        // A downloader stopped by the shared flag reports "download stopped". With the flag set,
        // this is an expected cancel or pause and the files are kept. Any other reported error
        // deletes the event's folders and temp files.
        if ("download stopped".equals(errorString) && this.cancel.get())
        {
            CCLogger.warn(TAG, "processDidError", "task was canceled/paused.");
        }
        else
        {
            CCLogger.error(TAG, "processDidError", String.format("Error at stage = %s. %s. Removing event files", this.currentStage, errorString));
            // Error occurred; remove the event files
            removeDownload();
        }
    }

    @Override
    public void processDidUpdateToPercentComplete(int percent)
    {
        if (this.currentStage != null)
        {
            int newPercentOfTotal = this.currentStage.percentOfTotal(percent);

            // Repeated overall values are dropped, so several local updates that map to the same
            // overall percent send one broadcast.
            if (newPercentOfTotal != this.previousPercentOfTotal)
            {
                this.previousPercentOfTotal = newPercentOfTotal;
                broadcast(DownloadReceiver.getUpdateAction("event"), newPercentOfTotal, this.eventJSON);
            }
        }
    }

    @Override
    public void processDidComplete(Object result)
    {
        // Only a LargeFileDownloader result is acted on, by moving its finished file to the
        // completed path.
        if (result instanceof LargeFileDownloader)
        {
            this.moveDownloadFileToCompleted((LargeFileDownloader) result);
        }
    }
    // endregion
}
