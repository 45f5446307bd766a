/*
 * Runs one down-sync pass of the event database. It first asks a DownSyncHelper for per-table row
 * counts, then takes one of three paths: hand off to big sync when a download URL is present,
 * finish at once when no rows changed, or launch a coroutine collector over the per-table HTTP
 * request flows. Each changed table gets a TableSyncStatus, and the response handlers save new and
 * updated rows or delete rows in a transaction, setting that status's flags as they go.
 * finishedExecuting reads those flags to decide whether to persist the basis date and which
 * observers to notify, then reports back to replyTo.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync

import android.content.Intent
import android.os.Messenger

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.annotation.DBContext
import com.pelnenix.bearing.client.debug.util.SyncLogger
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.ObjectJSONSerializer
import com.pelnenix.bearing.client.model.PersonDeserializer
import com.pelnenix.bearing.client.model.SessionDeserializer
import com.pelnenix.bearing.client.model.StreamingJsonDeserializer
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.model.Theme
import com.pelnenix.bearing.client.model.sync.SyncRowCount
import com.pelnenix.bearing.client.util.db.EventContentProvider
import com.pelnenix.bearing.client.util.db.StorageManager
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.asFlow
import com.pelnenix.exception.DatabaseException
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers

import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

import org.json.JSONArray
import org.json.JSONObject

/**
 * A Sync Task to perform a sync of the database for data.
 */
class DatabaseSync : ISyncTask, CoroutineScope {

    /**
     * Runs on the default dispatcher under a fixed name. Cancelling job stops only that launch,
     * not this scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.default + CoroutineName("DatabaseSync")

    /**
     * Replaced with a new instance on every syncWithStreamingAPI call and stays null until the
     * first one.
     */
    private var helper: DownSyncHelper? = null
    /**
     * Overwritten on every sync call, before the busy check, so the done message of a running sync
     * goes to the most recent caller.
     */
    private var replyTo: Messenger? = null
    /**
     * Taken from the helper before any download starts. finishedExecuting stores it as
     * lastDownSyncUTC only when the run did not fail and every tracked table is done without
     * error.
     */
    var currentDownSyncBasisDate: Date? = null
        private set
    /**
     * Keyed by table name. getChangesFlows fills it, the response handlers update it, and
     * finishedExecuting reads it to decide on notifications and date persistence.
     */
    val tables: MutableMap<String, TableSyncStatus> = HashMap()

    private var syncStartTime: Long = 0
    private var totalSyncRowCount: Int = 0
    /**
     * Built on the first changesAffectMultiLevelLists call and reused after that.
     */
    private var mllTables: MutableList<String>? = null
    /**
     * Non-null while a streaming download runs. sync uses it as its busy guard, and interrupt and
     * finishedExecuting clear it.
     */
    private var job: Job? = null

    /**
     * A class to track the status of a particular table's sync.
     * Two booleans are held, a needs and has booleans
     * A "need" is calculated from the number of changed and deleted rows (new + updated > 0, deleted > 0)
     * A "has" is changed after attempting to save the sync data
     *
     * @param needsUpdate whether there are changes or not for this table
     * @param needsDelete whether there are removals or not for this table
     * @property hasSyncedUpdates boolean tracking whether we have synced the updates yet
     * @property hasSyncedDeletes boolean tracking whether we have synced the deletes yet
     * @property didError boolean tracking whether this table hit an error during sync
     */
    class TableSyncStatus(val needsUpdate: Boolean, val needsDelete: Boolean) {
        private var hasSyncedUpdates: Boolean = false
        private var hasSyncedDeletes: Boolean = false
        /**
         * Makes the Java getter didError() rather than getDidError().
         */
        @get:JvmName("didError")
        var didError: Boolean = false

        fun setHasSyncedDeletes(hasSyncedDeletes: Boolean) {
            this.hasSyncedDeletes = hasSyncedDeletes
        }
        fun setHasSyncedUpdates(hasSyncedUpdates: Boolean) {
            this.hasSyncedUpdates = hasSyncedUpdates
        }

        /**
         * Example: needsUpdate=true, needsDelete=false, hasSyncedUpdates=true gives (true) &&
         * (true), so the table is done. An errored table also counts as done here, but
         * finishedExecuting checks didError on its own.
         */
        fun isDone(): Boolean {
            return this.didError || (!needsDelete || hasSyncedDeletes) && (!needsUpdate || hasSyncedUpdates)
        }

        /**
         * True when the table had any change. finishedExecuting uses it to pick the tables whose
         * observers are notified.
         */
        fun hasChanged(): Boolean {
            return this.needsUpdate || this.needsDelete
        }
    }

    /**
     * Reports the run with status 1, which blocks persisting the basis date and adds to the
     * failure count.
     */
    internal fun logSyncFailure(syncError: Exception) {
        // Save our error and stop down sync
        SyncLogger.logError(
            TAG, "logSyncFailure", "----- Sync failed! " +
                syncError.javaClass.name + ": " + syncError.message + " -----", syncError
        )
        // 1 = failed
        finishedExecuting(1)
        // Cancellations, such as those caused by interrupt, go only to the sync log and not to the
        // general error log. kotlinx's CancellationException is this same JVM class.
        if (syncError !is CancellationException) {
            CCLogger.error(TAG, "logSyncFailure", "sync failed", syncError)
        }
    }

    /**
     * Begins the sync process
     */
    override fun sync() {
        // Starts a sync that has no Messenger to reply to.
        sync(null)
    }

    override fun sync(replyTo: Messenger?) {
        CCLogger.verbose(TAG, "sync", "----- Sync Fetch Start -----")

        this.replyTo = replyTo

        // check if we're already syncing.
        if (job != null) return SyncTaskHelper.sendDoneMessage(this, replyTo)

        // reset the response set
        totalSyncRowCount = 0

        // Start timing the sync process
        syncStartTime = System.currentTimeMillis()
        // The sync logger may be absent, so the start time is recorded only when one exists.
        if (SyncLogger.getSyncLogger() != null) {
            SyncLogger.getSyncLogger().logStartTime(syncStartTime)
        }

        // Execute path via StreamingAPI if supported
        syncWithStreamingAPI()
    }

    /**
     * Interrupt the sync process.
     */
    override fun interrupt() {
        // Only cancels the download. Clearing job lets the next sync call start again instead of
        // being answered as busy.
        job?.cancel("interrupted DatabaseSync")
        job = null
    }

    /**
     * Downloads the changed tables, or hands off to big sync when a database download URL is present.
     */
    fun syncWithStreamingAPI() {
        // Each run starts from a new helper, so counts and URLs from an earlier run are not
        // reused.
        helper = DownSyncHelper()
        try {
            // Reset changes count numbers from both table and individual activity sync records.
            helper?.resetDownSyncRowCounts()
        } catch (e: SyncException){
            // A failed reset ends the run as failed before any request is made.
            logSyncFailure(e)
            return
        }

        // Check for a BSC URL
        val databaseDownloadUrl = helper?.databaseDownloadUrl
        // Set before the branch below, so the big-sync path also reports with a basis date in
        // place.
        currentDownSyncBasisDate = helper?.lastResponseDate

        // With status 2, finishedExecuting skips the duration and row analytics and only counts a
        // big sync. If tables holds no entries, the basis date is still persisted.
        if (databaseDownloadUrl != null) {
            // We've got a large sync. Engage BSC to process the data
            SyncTaskHelper.sendBigSyncMessage(databaseDownloadUrl, this, replyTo)
            // 2 = big sync
            finishedExecuting(2)
            return
        }

        // Begin downloading data, flow to process response
        helper?.let { totalSyncRowCount = it.totalSyncRowCount() }
        // Status 0 leaves tables untouched. The date is persisted unless some existing entry is
        // unfinished or errored.
        if (totalSyncRowCount == 0) {
            // Nothing to do
            CCLogger.verbose(TAG, "sync", "No rows to sync.")
            // 0 = completed
            finishedExecuting(0)
            return
        }
        val responses = helper?.syncRowCounts
        // The collector receives this instance and the row counts. Keeping the Job is what makes
        // later sync calls see the run as busy.
        job = launch(block = DatabaseSyncChangesCollector(this, responses))
    }

    /**
     * Flow that will setup changes requests for rows that have changes to download
     */
    internal fun getChangesFlows(rows: List<SyncObject>?): Flow<Flow<JSONObject>?> = flow {
        // A null list emits nothing, and entries that are not SyncRowCount are skipped.
        rows?.forEach {
            // Only row counts are synced here
            if (it is SyncRowCount) {
                // Example: newCount=3, updatedCount=0, deletedCount=2 gives both flags true, so
                // two flows are emitted, the update flow first.
                val needsUpdate = it.newCount + it.updatedCount > 0
                val needsDelete = it.deletedCount > 0
                val tableName = it.tableName

                val status = TableSyncStatus(needsUpdate = needsUpdate, needsDelete = needsDelete)
                // Replaces any earlier status for the same table name.
                tables[tableName] = status

                // make content and delete calls for this table.
                if (status.needsUpdate) emit(requestNewAndUpdated(it))
                // requestDeletes returns null only when deletedCount < 1, which needsDelete
                // already rules out, so the flow emitted here is non-null.
                if (status.needsDelete) emit(requestDeletes(it))
            }
        }
    }

    /**
     * Returns null when there is nothing new or updated. Otherwise it returns a GET on changesUrl
     * whose responses are saved as they pass through.
     */
    private fun requestNewAndUpdated(row: SyncRowCount): Flow<JSONObject>? {
        // get and save them
        if (row.updatedCount + row.newCount == 0) {
            // Nothing to do
            return null
        }
        // flowOn moves only the upstream request onto IO. The onEach save below runs in the
        // collector's context.
        return CompassHttpClient.getInstance()
            .get(row.changesUrl, null, null)
            .asFlow()
            .flowOn(Dispatchers.IO)
            .onEach { json ->
                json.optJSONArray("array")?.let {
                    // A response with no "array" field saves nothing and leaves hasSyncedUpdates
                    // false, so the table never counts as done and the date is not persisted.
                    onNewAndUpdatedResponse(row, it.toString())
                }
            }
    }

    /**
     * Same shape as requestNewAndUpdated, but it reads deletionsUrl and hands the raw JSONArray to
     * onDeleteResponse.
     */
    private fun requestDeletes(row: SyncRowCount): Flow<JSONObject>? {
        if (row.deletedCount < 1) {
            return null
        }
        // get any deletes
        return CompassHttpClient.getInstance()
            .get(row.deletionsUrl, null, null)
            .asFlow()
            .flowOn(Dispatchers.IO)
            .onEach { json ->
                json.optJSONArray("array")?.let {
                    onDeleteResponse(row, it)
                }
            }
    }

    /**
     * this is responsible for saving the returned new or updated data objects
     *
     * @param syncRowCount the row count describing the table
     * @param response the json to save
     */
    fun onNewAndUpdatedResponse(syncRowCount: SyncRowCount?, response: String?) {
        // Null input returns without touching the table's status.
        if (syncRowCount == null || response == null) return
        // people and activities have their own deserializers. Every other table uses the generic
        // one keyed by table name.
        val deserializer = when(syncRowCount.tableName) {
            "people" -> PersonDeserializer()
            "activities" -> SessionDeserializer()
            else -> StreamingJsonDeserializer(syncRowCount.tableName)
        }
        try {
            deserializer.deserializeAndSaveObjects(response)
        } catch (se: SyncException) {
            SyncLogger.logError(TAG, "onNewAndUpdatedResponse", "Error saving response for table ${syncRowCount.tableName}", se)
            tables[syncRowCount.tableName]?.didError = true
            return
        } catch (de: DatabaseException) {
            SyncLogger.logError(TAG, "onNewAndUpdatedResponse", "Error saving response for table ${syncRowCount.tableName}", de)
            tables[syncRowCount.tableName]?.didError = true
            return
        }
        // Reached only after a successful save. The lookup is null-safe for tables missing from
        // the map.
        tables[syncRowCount.tableName]?.setHasSyncedUpdates(true)
    }

    protected fun onDeleteResponse(syncRowCount: SyncRowCount, response: JSONArray) {
        // The same reference is handed to the transaction closure, which reads the id list from
        // it.
        val dbIds = AtomicReference<List<Any>?>(null)
        val jsonData = ObjectJSONSerializer.deserializeJSONObject(response)
        // A result that is not a list leaves the reference null, so the early return below fires.
        if (jsonData is List<*>) {
            // Maps each element through the closure and drops null results.
            dbIds.set(jsonData.map(DatabaseSyncOnDeleteResponseClosure).filterNotNull())
        }
        // No usable ids returns without setting hasSyncedDeletes. A table that expected deletes
        // then stays not done and blocks date persistence.
        if (dbIds.get().isNullOrEmpty()) return
        try {
            // The deletes run as one transaction in the EVENT context. The boolean result decides
            // between the synced and error flags.
            val result = StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(
                DBContext.DBContextType.EVENT,
                DatabaseSyncOnDeleteResponseSaveSuccessClosure(dbIds, syncRowCount.tableName)
            )
            if (result) {
                tables[syncRowCount.tableName]?.setHasSyncedDeletes(true)
            } else {
                tables[syncRowCount.tableName]?.didError = true
            }
        } catch (se: SyncException) {
            tables[syncRowCount.tableName]?.didError = true
            SyncLogger.logError(TAG, "onDeleteResponse", "Failed to delete rows for table = ${syncRowCount.tableName}", se)
        }
    }

    /**
     * The shared exit for every path: 0 = completed, 1 = failed, 2 = big sync.
     */
    internal fun finishedExecuting(status: Int) {
        val syncEndTime = System.currentTimeMillis()
        if (SyncLogger.getSyncLogger() != null) {
            SyncLogger.getSyncLogger().logEndTime(syncEndTime)
        }

        // Cancels any running download and clears job, so a later sync is not rejected as busy.
        job?.cancel()
        job = null

        // Example: status 0 with maps done and locations errored sets this to false, while maps
        // alone is still notified.
        var shouldUpdateCompassUpdateDate = status != 1

        val tablesUpdated = mutableListOf<String>()
        val keys = tables.keys
        for (tableName in keys) {
            // This local status shadows the Int parameter only inside the loop. The checks after
            // the loop use the Int.
            val status = tables[tableName]
            if (status == null
                || status.didError
                || !status.isDone()) {
                shouldUpdateCompassUpdateDate = false
            }
            if (status != null
                && !status.didError
                && status.hasChanged()) {
                tablesUpdated.add(tableName)
            }
        }

        // Observers are skipped entirely when no error-free table changed.
        if (tablesUpdated.isNotEmpty()) {
            notifyContentResolver(tablesUpdated)
        }

        // Leaving the date alone on any failure means the next run starts again from the previous
        // basis.
        if (shouldUpdateCompassUpdateDate) {
            DownSyncHelper.persistSyncEventSetting("lastDownSyncUTC", currentDownSyncBasisDate)
        }


        val timeToSync = syncEndTime - syncStartTime

        // 2 = big sync, 1 = failed
        if (status != 2) {
            // Duration and row totals are logged for completed and failed runs, but not for big
            // sync.
            AnalyticsEngine.logDownSyncDuration(timeToSync)
            AnalyticsEngine.logSyncRowChanges(totalSyncRowCount)

            if (status == 1) {
                AnalyticsEngine.incrementDownSyncFailureCount()
            }
        } else {
            AnalyticsEngine.incrementBigSyncCount()
        }

        // Sent after persistence and notifications, so the receiver sees the updated state.
        SyncTaskHelper.sendDoneMessage(this, replyTo)


        // The reported time is syncEndTime minus syncStartTime in milliseconds.
        CCLogger.verbose(TAG, "sync", String.format("----- Sync Finished (%s) -----", timeToSync))

    }

    /**
     * Maps each changed table name to a content URI for the selected event. Table names use
     * underscores, while most URI segments use hyphens.
     */
    private fun notifyContentResolver(tablesChanged: List<String>) {
        // Wrapped in a try/catch: notifying the providers can throw at runtime.
        try {
            // Without a selected event there is nothing to build URIs for, so no observer is
            // notified.
            val selectedEvent = Event.getSelectedEvent() ?: return
            // for each table type we get, notify the content provider that there has been a change
            // for Themes, first refresh the theme if the theme table has changed
            if (tablesChanged.contains("themes")) {
                // The theme cache is refreshed before any observer is notified.
                Theme.refreshCachedThemeJson()
            }
            val appContext = ApplicationDelegate.getContext()
            // A null resolver also ends notification here, although the theme refresh above has
            // already run.
            val contentResolver = appContext.contentResolver ?: return

            if (tablesChanged.contains("custom_list_items")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "custom-lists"
                        )
                        .build(),
                    null
                )
            }
            if (tablesChanged.contains("maps")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "maps"
                        )
                        .build(),
                    null
                )

            }
            if (tablesChanged.contains("locations")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "locations"
                        )
                        .build(),
                    null
                )
            }
            if (tablesChanged.contains("activities")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "activities"
                        )
                        .build(),
                    null
                )
            }
            if (tablesChanged.contains("launch_items")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "launch-items"
                        )
                        .build(),
                    null
                )
            }
            if (tablesChanged.contains("banners")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "banners"
                        )
                        .build(),
                    null
                )
            }
            if (tablesChanged.contains("contacts")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "contacts"
                        )
                        .build(),
                    null
                )
            }
            if (tablesChanged.contains("maps")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(selectedEvent, "maps")
                        .build(),
                    null
                )
            }
            // Surveys are announced with a local broadcast rather than a content URI.
            if (tablesChanged.contains("surveys")) {
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                    .sendBroadcast(Intent("com.pelnenix.eventSurveyUpdated"))
            }
            if (tablesChanged.contains("beacon_triggers")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "beacon_triggers"
                        )
                        .build(),
                    null
                )
            }
            if (tablesChanged.contains("group_restrictions")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "group-restrictions"
                        )
                        .build(),
                    null
                )
            }
            if (tablesChanged.contains("translations")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "translations"
                        )
                        .build(),
                    null
                )
            }
            if (tablesChanged.contains("entity_policies")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "entity-policies"
                        )
                        .build(),
                    null
                )
            }
            if (tablesChanged.contains("entity_policy_memberships")) {
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "entity-policy-memberships"
                        )
                        .build(),
                    null
                )
            }


            // MULTI_LEVEL_LIST - Notify the upper level lists
            if (this.changesAffectMultiLevelLists(tablesChanged)) {

                // Any table feeding multi-level lists notifies both the multi-level-lists entity
                // URI and the event-compass list URI.
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildEntityUri(
                            selectedEvent,
                            "multi-level-lists"
                        )
                        .build(),
                    null
                )
                contentResolver.notifyChange(
                    EventContentProvider
                        .buildListUri(
                            selectedEvent,
                            "event-compass"
                        )
                        .build(),
                    null
                )
            }

            // Notify the activity tracks list if related tables have changed
            if (tablesChanged.contains("activities")
                || tablesChanged.contains("tracks")
                || tablesChanged.contains("locations")
                || tablesChanged.contains("schedule_items")
                || tablesChanged.contains("group_restrictions")
                || tablesChanged.contains("assets")
            ) {

                // Any of the six listed tables triggers this one activity-tracks list
                // notification.
                contentResolver.notifyChange(
                    EventContentProvider.buildListUri(
                        selectedEvent,
                        "activity-tracks"
                    ).build(), null
                )

            }
        } catch (e: RuntimeException) {
            // Runtime failures while notifying are logged rather than rethrown, so
            // finishedExecuting still goes on to send its done message.
            CCLogger.error(TAG, "notifyContentResolver", "Catching an exception that would normally crash the app.", e)
        }
    }

    /**
     * Checks whether there were tablesChanged that will affect mll tables
     * @param tables a set of table names that were updated from new newAndUpdated sync
     * @return true if any of the tables are related to mlls
     */
    private fun changesAffectMultiLevelLists(tables: List<String>): Boolean {
        // Builds the fixed set of table names that feed multi-level lists on the first call only.
        if (mllTables == null) {
            // Array of table names. If changed pass back true
            mllTables = mutableListOf(
                "organizations",
                "activities",
                "people",
                "tags",
                "maps",
                "group_restrictions"
            )
        }
        // True on any overlap. For example, ["tags"] gives true and ["themes"] gives false.
        return mllTables?.any { tables.contains(it) } ?: false
    }

    companion object {
        /**
         * Exposes TAG to Java as a static field.
         */
        @JvmField
        val TAG: String = DatabaseSync::class.java.simpleName
    }
}
