/*
 * Downloads an event's attendee directory from the server in pages and stores it in the local
 * event database. sync claims the static isRunning flag and hands off to a single static
 * AttendeeHandler. The handler starts a producer thread that requests the first page, or resumes
 * from a stored list of remaining page URLs. On devices with a memory class above 64 MB, each
 * response is written to a file and its path queued for a consumer thread to parse. Otherwise each
 * page is parsed as it arrives, and the next URL is requested only after the previous one is
 * saved. stop clears isRunning, sends the done message and queues a sentinel that ends the
 * consumer.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeSync implements ISyncTask {

    private static final String TAG = AttendeeSync.class.getSimpleName();

    /**
     * Set by each constructor from the device memory class: 64 MB or less (for example 64) selects
     * one-page-at-a-time mode; 128 selects the file-queue mode with a consumer thread.
     */
    static boolean syncSequentially = false;

    /**
     * Static, so only one attendee sync runs per process across all instances; set in sync and
     * cleared only by AttendeeHandler.stop.
     */
    static final AtomicBoolean isRunning = new AtomicBoolean();
    /**
     * Created once by the first constructor call, so it keeps that first AttendeeSync for its done
     * messages; later instances reuse it.
     */
    private static AttendeeHandler handler;
    /**
     * Can be shared with the caller through the second constructor, so interrupting that
     * AtomicBoolean elsewhere stops this sync before it starts loading.
     */
    private final AtomicBoolean interrupt;

    public AttendeeSync() {
        this(new AtomicBoolean());
    }

    public AttendeeSync(AtomicBoolean interrupt) {
        this.interrupt = interrupt;
        if (handler == null) handler = new AttendeeHandler(this);
        syncSequentially = getMaxAllowedMemory() <= 64;
    }

    @Override
    public void sync() throws InterruptedException {
        sync(null);
    }

    @Override
    public void sync(Messenger executionListener) throws InterruptedException {
        // Unauthenticated callers are told the task is done at once, without touching isRunning.
        if (!AuthenticationHelper.isAuthenticated()) {
            SyncTaskHelper.sendDoneMessage(this, executionListener);
            return;
        }

        // getAndSet makes the check and the claim one atomic step, so two concurrent callers
        // cannot both start loading; the losing caller only logs and receives no done message.
        if (!isRunning.getAndSet(true)) {
            loadRemoteData(executionListener);
        } else {
            CCLogger.warn(TAG, "sync: ", "attendee sync already running.");
        }
    }

    /**
     * Throws only when the interrupt flag is set; loadRemoteData checks it once, before the
     * handler starts, so an interrupt after that point is not seen here.
     */
    public void checkInterrupt() throws InterruptedException {
        if (!interrupt.get()) {
            return;
        }

        throw new InterruptedException();
    }

    @Override
    public void interrupt() {
        this.interrupt.set(true);
    }

    /**
     * ActivityManager.getMemoryClass reports the per-app heap limit in megabytes, which the
     * constructor compares against 64.
     */
    private int getMaxAllowedMemory() {

        ActivityManager activityManager = (ActivityManager) ApplicationDelegate.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getMemoryClass();
    }

    public static boolean isSyncRunning() {
        return isRunning.get();
    }

    public void stopAttendeeSync() {
        handler.stop();
    }

    private void loadRemoteData(Messenger listener) throws InterruptedException{

        // In screenshot mode no network request is made; stop still runs so isRunning, already set
        // by sync, is cleared and the listener gets its done message.
        if (PreferencesHelper.getIsScreenshotMode()) {
            stopAttendeeSync();
            return;
        }

        checkInterrupt();
        handler.getEntireAttendeeList(listener);
    }

    /**
     * True only when the stored setting parses as a JSON array with at least one URL; an empty,
     * missing or unparsable value yields false.
     */
    public static boolean hasRemainingAttendeesToSync() {
        String result = EventSetting.settingValueForName("attendeeRemainingUrls");
        if (!TextUtils.isEmpty(result)) try {
            return new JSONArray(result).length() != 0;
        } catch (JSONException ignored) {
        }

        return false;
    }

    /**
     * Drives paging, storage and shutdown for a sync; its fields are shared by the producer
     * thread, Volley callbacks, AsyncTask workers and the consumer thread.
     */
    public static class AttendeeHandler {

        private static final String TAG = AttendeeHandler.class.getSimpleName();

        /**
         * Carries paths of response files from the network side to the consumer, plus the
         * "THIS_IS_POISON" sentinel that stop adds.
         */
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        private AttendeeSync  attendeeSync;
        private Messenger replyTo;

        /**
         * Set by a failed request; once true, removeProcessedUrlFromRemaining stops rewriting the
         * remaining list and loadNextPage() refuses to continue.
         */
        boolean hasFailure;
        /**
         * Kept only for the log message written when saving a response file fails.
         */
        private int statusCode;

        public AttendeeHandler() {
        }

        public AttendeeHandler(AttendeeSync sync) {
            this.attendeeSync = sync;
        }

        public void getEntireAttendeeList(Messenger replyTo) {

            // The attendees table is altered before any page can be written, so every save below
            // sees the adjusted schema.
            StorageManager.getInstance().getDatabaseQueryHelper().alterAttendeesTable();

            // replyTo is where every later stop call sends the done message, and hasFailure is
            // reset so a failure from an earlier run does not block this one.
            this.replyTo = replyTo;
            hasFailure = false;
            setupAttendeesProducerAndConsumer();
        }

        private void loadFirstPage(String startUrl) {
            loadNextPage(startUrl, true);
        }

        private void loadNextPage(final String url) {
            loadNextPage(url, false);
        }

        private void setupAttendeesProducerAndConsumer() {
            // Drops any sentinel or paths left from a previous run, so a fresh consumer does not
            // exit at once on an old "THIS_IS_POISON".
            queue.clear();

            // The producer only issues the first request; later pages are requested from response
            // callbacks.
            Thread producer = new Thread(new AttendeeJsonObjectProducer());
            producer.start();

            if (!syncSequentially) {
                Thread consumer = new Thread(new AttendeeJsonObjectConsumer());
                consumer.start();
            }
        }

        private void loadNextPage(final String urlString, final boolean firstPage) {

            // Each of these guards ends the run through stop: sync already stopped, no URL to
            // fetch, or the user no longer signed in.
            if (!isRunning.get()) {
                stop();
                return;
            }

            if(TextUtils.isEmpty(urlString)) {
                stop();
                return;
            }

            if (!AuthenticationHelper.isAuthenticated()) {
                stop();
                return;
            }



            NetworkQueue.CCJsonObjectRequest request = new NetworkQueue.CCJsonObjectRequest(
                    Request.Method.GET,
                    urlString,
                    null,
                    url -> {
                        // Volley delivers this callback on the main thread, so parsing, file
                        // writing and the follow-up requests are moved to the AsyncTask thread
                        // pool.
                        statusCode = 200;

                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(final Void... params) {

                                // In file-queue mode the first page is queued before
                                // loadRemainingUrls runs, so the consumer sees it before the pages
                                // it triggers.
                                if (!syncSequentially) {
                                    queue.add(writeToFile(urlString, url));
                                }

                                if (firstPage) {
                                    loadRemainingUrls(url);
                                }

                                if (syncSequentially) {
                                    saveAndUpdateJSON(url, urlString);
                                }

                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }, error -> {
                        NetworkResponse errorResponse = error.networkResponse;
                        if (errorResponse != null) {
                            statusCode = errorResponse.statusCode;
                            CCLogger.error(TAG, "onErrorResponse:", "encountered error requesting attendee " +
                                    "directory from server. message=" + error.getMessage() +
                                    " statusCode=" + errorResponse.statusCode);
                        } else {
                            CCLogger.error(TAG, "onErrorResponse:", "encountered error", error);
                        }
                        // Any failed page fails the whole run: the flag blocks further processing
                        // of the remaining list and stop ends the consumer.
                        hasFailure = true;
                        stop();
                    });
            request.addHeader("Access-Token", AuthenticationHelper.getLocalAccessToken());
            // Gives each page a 10 second timeout with Volley's default retry count and backoff.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000, // 10 seconds
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            NetworkQueue.getInstance().addToRequestQueue(request);
        }

        /**
         * Stores one page, then updates the remaining-URL list. Observers are notified when rows
         * were saved or deleted, or when no remaining pages are left, so the list refreshes at
         * least at the end.
         */
        final void saveAndUpdateJSON(JSONObject obj, String urlString) {

            long added = parseAndHandleResult(obj);

            // A result of -1 leaves the URL in the remaining list so it is fetched again later.
            if (added != -1) {
                removeProcessedUrlFromRemaining(urlString);
            }

            if (added > 0 || !hasRemainingAttendeesToSync()) {

                ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
                // Uses the selected event, falling back to the opened event; without either oid
                // there is no attendees URI to notify, so the method returns.
                String oid = Event.getSelectedEvent() != null ? Event.getSelectedEvent().getOid() : new OpenedEvent().getOid();
                if(TextUtils.isEmpty(oid))
                    return;
                resolver.notifyChange(EventContentProvider.buildEntityUri(oid, "attendees").build(), null);
            }
        }

        /**
         * Synchronized so pages parsed by concurrent AsyncTask workers write their transactions
         * one at a time.
         */
        private synchronized long parseAndHandleResult(final JSONObject obj) {

            final AttendeeSyncResult result = new AttendeeSyncResult();
            StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.EVENT, new DBTransaction() {
                @Override
                public boolean runWithDb(SQLiteDatabaseHolder db) {

                    saveAttendeeList(obj, db, result);
                    return true;
                }
            });

            // The broadcast is sent after the transaction has finished, so receivers reading the
            // attendee table see the stored rows.
            if (result.userAdded) {
                LocalBroadcastManager
                        .getInstance(ApplicationDelegate.getContext())
                        .sendBroadcast(new Intent("com.pelnenix.userAddedToAttendeeList"));
            }

            return result.size;
        }

        /**
         * Writes a two-line file: the request URL, then the response JSON. The consumer uses the
         * first line to drop pages that belong to a different event.
         */
        final String writeToFile(String urlString, JSONObject obj) {

            // File names combine the selected event oid and the current time in milliseconds to
            // tell concurrent pages apart.
            String fileName = Event.getSelectedEventOid() + "-" + System.currentTimeMillis();
            String path = FilesystemUtil.getFullLocalPathFor(fileName, false);

            File file = new File(path);
            FileWriter fileWriter;
            try {
                fileWriter = new FileWriter(file);
                fileWriter.write(urlString);
                fileWriter.write("\n");
                fileWriter.write(obj.toString());
                fileWriter.close();
            } catch (IOException e) {
                // On a write error the path is still returned and queued; the consumer then fails
                // to read it, logs that and tries to delete it.
                CCLogger.error(TAG, "onResponse: ", "Failed to write file : status = " + this.statusCode, e);
            }

            return path;
        }

        /**
         * Rebuilds the stored list without finishedUrl, dropping every copy of it. Example:
         * remaining ["a","b","c"] with "b" finished stores ["a","c"]; in one-page mode "a" is
         * requested next.
         */
        protected synchronized void removeProcessedUrlFromRemaining(String finishedUrl) {

            String remainingString = EventSetting.settingValueForName("attendeeRemainingUrls");
            if (TextUtils.isEmpty(remainingString)) {
                // With no stored list, a one-page run that has not failed is finished; in
                // file-queue mode the caller's later steps or the sentinel end the run.
                if (syncSequentially) {
                    if(!hasFailure) {
                        stop();
                    }
                }
                return;
            }

            try {

                JSONArray remainingArray = new JSONArray(remainingString);
                JSONArray newArray = new JSONArray();
                for (int i = 0; i < remainingArray.length(); i++) {
                    if (hasFailure) {break;}
                    if (!remainingArray.getString(i).equals(finishedUrl)) {
                        newArray.put(remainingArray.getString(i));
                    }
                }

                // After a failure the list is left unchanged, so the unfinished URLs can be
                // resumed by a later sync.
                if (!hasFailure) {

                    EventSetting.saveSettingValueForName(newArray, "attendeeRemainingUrls");
                    if (newArray.length() == 0) {
                        stop();
                    } else {
                        if (syncSequentially) {
                            loadNextPage(newArray.getString(0));
                            return;
                        }
                    }
                }

            } catch (JSONException e) {
                stop();
            }
        }

        /**
         * In one-page mode only the first URL is requested; each saved page requests the next one
         * through removeProcessedUrlFromRemaining. In file-queue mode all URLs are requested one
         * second apart until isRunning turns false.
         */
        private void loadRemainingUrls(JSONArray array) {

            try {
                if (syncSequentially) {
                    loadNextPage(array.getString(0));
                } else {
                    for (int i = 0; i < array.length() && isRunning.get(); i++) {

                        loadNextPage(array.getString(i));

                        try {
                            // Runs on an AsyncTask pool thread or the producer thread, so this
                            // pause blocks only that thread while spacing out requests.
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }

        /**
         * The first page's "remaining" list is saved before paging continues, so an interrupted
         * run can resume from it through loadNextPage().
         */
        private void loadRemainingUrls(JSONObject myResult) {

            JSONArray remainingArray = myResult.optJSONArray("remaining");
            if (remainingArray != null && remainingArray.length() > 0) {
                EventSetting.saveSettingValueForName(remainingArray, "attendeeRemainingUrls");
                loadRemainingUrls(remainingArray);

            } else {
                stop();
            }
        }

        /**
         * Entry point of the producer thread: a stored non-empty remaining list resumes paging.
         * Otherwise the stored next-sync URL is used, and failing that a fresh directory URL for
         * the selected event.
         */
        private void loadNextPage() {

            if (hasFailure) {
                CCLogger.warn(TAG, "loadNextPage: ", "called to load " +
                        "next page but we are in a failure state.");
                stop();
                return;
            }

            String result = EventSetting.settingValueForName("attendeeRemainingUrls");
            if(!TextUtils.isEmpty(result)) {
                try {
                    JSONArray array = new JSONArray(result);
                    if(array.length() > 0) {
                        loadRemainingUrls(array);
                        return;
                    }
                } catch (JSONException e) {
                    CCLogger.error(TAG, "loadNextPage", "error creating JSONArray. message=" + e.getMessage());
                }
            }

            String url = EventSetting.settingValueForName("attendeeNextSync");
            if (TextUtils.isEmpty(url)) {
                CompassUriBuilder builder = getAttendeeListUrl();

                // Without an initialized URL builder there is nothing to request, so the run ends
                // here.
                if (!builder.isInitialized()) {
                    stop();
                    return;
                }

                url = builder.toString();
            }

            loadFirstPage(url);
        }

        /**
         * Can be called from network callbacks, worker threads and the consumer, possibly several
         * times in one run; each call sends a done message and queues another sentinel.
         */
        final void stop() {

            isRunning.set(false);
            SyncTaskHelper.sendDoneMessage(this.attendeeSync, replyTo);
            // sentinel that ends the consumer thread
            queue.add("THIS_IS_POISON");
        }

        /**
         * The event's secret is added as a "secret" query parameter only when the selected event
         * is stored locally and has a non-empty secret.
         */
        protected CompassUriBuilder getAttendeeListUrl() {
            CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_ATTENDEE_DIRECTORY_URL);
            Event e = SyncObject.findFirstByOid(Event.class, Event.getSelectedEventOid());
            if (e != null) {
                if (!TextUtils.isEmpty(e.getEventSecret())) {
                    builder.appendQueryParameter("secret", e.getEventSecret());
                }
            }

            return builder;
        }

        /**
         * Called inside the event-database transaction. result.size counts rows saved plus rows
         * deleted; it stays 0 when obj or its "attendees" array is missing.
         */
        protected void saveAttendeeList(JSONObject obj, SQLiteDatabaseHolder dbHolder, AttendeeSyncResult result) {

            if (obj == null)
                return;

            String next_sync = null;
            // A JSON null next_sync would otherwise come back from optString as text, so it is
            // skipped and the stored value kept.
            if (!obj.isNull("next_sync")) {
                next_sync = obj.optString("next_sync");
            }

            if (!TextUtils.isEmpty(next_sync)) {
                EventSetting.saveSettingValueForName(next_sync, "attendeeNextSync");
            }

            String currentSearchView = EventSetting.settingValueForName("attendee_list_display_mode");
            String searchView = obj.optString("search_view");
            // The server's display mode replaces the stored one except when the stored mode is
            // "temp_browse" and the server sends "search_only". Example: stored "temp_browse",
            // server "browse" stores "browse"; an empty server value deletes the setting.
            if(!("temp_browse".equals(currentSearchView) && "search_only".equals(searchView))) {
                if(TextUtils.isEmpty(searchView)) {
                    EventSetting.deleteSettingForName("attendee_list_display_mode");
                } else {
                    EventSetting.saveSettingValueForName(searchView, "attendee_list_display_mode");
                }
            }

            JSONArray attendees = obj.optJSONArray("attendees");
            if (attendees == null)
                return;

            Date now = new Date();
            List<String> removedAttendeeOids = new ArrayList<>();
            String ownOid = User.getInstance().getIdent();
            result.size = 0;
            result.userAdded = false;
            ContentValues values = new ContentValues();
            Attendee attendeeRow = new Attendee();
            // Walks the array from last to first. One Attendee and one ContentValues are reused
            // for every entry, so values is cleared before each parse.
            for (int i = attendees.length() - 1; i >= 0; i--) {
                try {

                    JSONObject attObject = attendees.getJSONObject(i);
                    String oid = attObject.optString("oid");

                    // Removed entries are collected and deleted in one batch after the loop rather
                    // than row by row.
                    if (attObject.optBoolean("removed")) {
                        removedAttendeeOids.add(oid);
                    } else {

                        values.clear();
                        attendeeRow = Attendee.parseAttendee(attObject, attendeeRow, values);
                        if (attendeeRow != null) {
                            // Only rows that isMostRecent accepts are saved. Spotting the
                            // signed-in user's own ident sets userAdded, which triggers the
                            // broadcast after the transaction.
                            if (attendeeRow.isMostRecent()) {
                                if (attendeeRow.getIdent().equals(ownOid)) {
                                    result.userAdded = true;
                                }
                                attendeeRow.saveWithUpdatedAt(now);
                                result.size += 1;
                                // Lets other threads use the database between rows during a long
                                // transaction.
                                dbHolder.yieldIfContendedSafely();
                            }
                        }
                    }

                } catch (JSONException e) {
                    CCLogger.error(TAG, "toAttendeeList", "Error parsing Attendee JSON received from server " + e.getMessage());
                }
            }

            if (removedAttendeeOids.size() > 0) {
                String[] oidArray = removedAttendeeOids.toArray(new String[removedAttendeeOids.size()]);
                // The number of rows Attendee.delete returns is added to the count, so a page with
                // only removals still counts as a change.
                result.size += Attendee.delete(Attendee.class, oidArray);
            }
        }

        private class AttendeeJsonObjectProducer implements Runnable {
            @Override
            public void run() {

                loadNextPage();
            }
        }

        private class AttendeeJsonObjectConsumer implements Runnable {
            public AttendeeJsonObjectConsumer() {

            }

            @Override
            public void run() {

                try {
                    // Waits five seconds before reading the queue; if interrupted during that
                    // wait, stop is called but the loop below still runs until it takes a
                    // sentinel.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    stop();
                }

                while (true) {
                    try {
                        String path = queue.take();
                        if (TextUtils.isEmpty(path))
                            continue;

                        String eventOid = Event.getSelectedEventOid();
                        // The sentinel, or losing the selected event, ends the consumer; clearing
                        // the queue discards paths still waiting, without reading those files.
                        if (path.equals("THIS_IS_POISON") || TextUtils.isEmpty(eventOid)) {
                            queue.clear();
                            stop();
                            break;
                        }

                        File file = new File(path);
                        String urlString = null;
                        String fileContent = null;
                        try {
                            if (!TextUtils.isEmpty(eventOid)) {
                                BufferedReader br = new BufferedReader(new FileReader(file));
                                StringBuilder sb = new StringBuilder();
                                String line;

                                urlString = br.readLine();
                                // Only pages whose URL mentions the current event oid are read;
                                // other files are deleted unread.
                                if (urlString.contains(eventOid)) {
                                    while ((line = br.readLine()) != null)
                                        sb.append(line);
                                    fileContent = sb.append("\n").toString();
                                }

                                br.close();
                            }
                        } catch (IOException e) {
                            CCLogger.error(TAG, "AttendeeJsonObjectConsumer", "Failed to read file.", e);
                        } finally {
                            // The file is deleted whether or not it was read or parsed, so each
                            // queued page is processed at most once.
                            if (!file.delete()) {
                                CCLogger.warn(TAG, "AttendeeJsonObjectConsumer", "Failed to delete file: path = " + path);
                            }
                        }

                        if (!TextUtils.isEmpty(fileContent)) {
                            try {
                                saveAndUpdateJSON(new JSONObject(fileContent), urlString);
                            } catch (JSONException e) {
                                CCLogger.error(TAG, "AttendeeJsonObjectConsumer : ", "JSONException : ", e);
                            }
                        }

                    } catch (InterruptedException e) {
                        // The loop continues after an interrupt; it ends only on the sentinel or a
                        // missing event.
                        CCLogger.error(TAG, "AttendeeJsonObjectConsumer : ", "Thread interrupted.", e);
                    }

                }

            }
        }
    }

    /**
     * Filled by saveAttendeeList inside the transaction and read by parseAndHandleResult
     * afterwards.
     */
    static class AttendeeSyncResult {
        long size;
        boolean userAdded;
    }
}
