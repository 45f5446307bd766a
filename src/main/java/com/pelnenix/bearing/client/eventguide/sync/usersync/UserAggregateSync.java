/*
 * Downloads the signed-in user's personal records for the selected event (bookmarks, schedule
 * items, invitees, ratings, deletions and similar keyed arrays) and merges them into the local
 * database. sync builds a URL whose "since" value is the newest server-written timestamp stored
 * locally, fetches JSON, and hands each array in "aggregate" to syncEmbeddedType, which parses,
 * drops all-duplicate batches, filters with LastUpdatePredicate and stamps the survivors. All
 * saves and deletions are then committed in one transaction, followed by content-URI notifications
 * and a local broadcast. The static lastDownSync is set by resetLastDownSyncDate before each
 * request and copied onto every saved object. changedTableClasses is cleared at the start of each
 * parse, filled per model class, and read after the commit to pick which URIs to notify.
 */
package com.pelnenix.bearing.client.eventguide.sync.usersync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.sync.DeletedItem;
import com.pelnenix.bearing.client.user.MyBadgeCache;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CollectionUtility;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.util.testing.CCSyncTimeStampStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each return path of sync(Messenger) sends the done message exactly once, either in an early
 * return or in the finally block.
 */
@SuppressWarnings({"RawUseOfParameterizedType"})
public class UserAggregateSync implements ISyncTask {
    private static final String TAG = UserAggregateSync.class.getSimpleName();

    /**
     * Key is the plural name of the item in the aggregate, value is the singular name of the item.
     */
    private HashMap<String, String> aggregateMap;

    // Model classes that had at least one object accepted for saving in the current parse; it is
    // created lazily by getChangedTableClasses and consumed by notifyUriForTablesChanged.
    private HashSet<Class> changedTableClasses = null;

    /**
     * the time when UserAggregateSync last downloaded data from the server
     */
    private static Date lastDownSync;
    // The caller's flag is stored by reference, so setting it from outside or through interrupt()
    // has the same effect; it is only checked between aggregate keys, so the key being parsed
    // always finishes first.
    private final AtomicBoolean interrupt;

    public UserAggregateSync(AtomicBoolean isInterrupted) {
        this.interrupt = isInterrupted;
    }

    // Recomputes lastDownSync from the database on every call, so the "since" value reflects rows
    // saved by earlier syncs.
    static String getUserAggregateSyncUrl() {
        resetLastDownSyncDate();
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SYNC_USER_AGGREGATE);

        // resetLastDownSyncDate falls back to the epoch instead of null, so "since" is appended on
        // every call; with no server rows stored the server is asked for everything after the
        // epoch.
        if(lastDownSync != null) {
            builder.appendQueryParameter("since",
                                         DateUtility.DateFormatHolder.formatFor("yyyy-MM-dd HH:mm:ss.SSS")
                                                                     .format(lastDownSync));
        }

        return builder.toString();
    }

    // The singular names are the wrapper keys inside each array element, e.g. a "ratings" element
    // looks like {"rating": {...}}; keys absent from this map yield null from
    // singularNameForPluralType.
    private Map<String, String> getUserAggregateMapping(){
        if(aggregateMap == null){
            aggregateMap = new HashMap<>();
            aggregateMap.put("bookmarks", "bookmark");
            aggregateMap.put("photos", "photo");
            aggregateMap.put("checkins", "checkin");
            aggregateMap.put("ratings", "rating");
            aggregateMap.put("schedule_items", "schedule_item");
            aggregateMap.put("notes", "note");
            aggregateMap.put("deleted_items", "deleted_item");
            aggregateMap.put("schedule_item_invitees", "schedule_item_invitee");
        }

        return aggregateMap;
    }

    @Override
    public void sync() {
        sync(null);
    }

    @Override
    @SuppressWarnings({"unchecked", "OverlyLongMethod"})
    public void sync(Messenger messenger) {
        // Without an authenticated user no request is made; the task reports completion so the
        // sync chain can continue.
        if(!AuthenticationHelper.isAuthenticated()){
            CCLogger.verbose(TAG, "sync", String.format("----- Sync %s finished -----", TAG));
            SyncTaskHelper.sendDoneMessage(this, messenger);
            return;
        }

        // Parsing and committing need a selected event, so none is attempted without one.
        if(Event.getSelectedEvent() == null) {
            SyncTaskHelper.sendDoneMessage(this, messenger);
            return;
        }

        // The finally reports completion after success, interruption or a JSON error; any other
        // exception still propagates, but only after the done message.
        try {
            JSONObject jsonResult = null;

            try {
                // waitForResponse blocks this thread; a result that is not JSON skips parsing, the
                // timestamp store and the broadcast without logging.
                final HttpResult result = CompassHttpClient.getInstance().get(getUserAggregateSyncUrl(), null, null)
                                                           .waitForResponse();
                if(result instanceof JsonHttpResult) {
                    jsonResult = ((JsonHttpResult)result).json;
                    // Order matters: the aggregate is committed before the badge is cached, the
                    // timestamp saved and the broadcast sent, so receivers of the broadcast see
                    // the new rows. An interruption inside parseUserAggregate skips all three
                    // later steps.
                    parseUserAggregate(jsonResult);
                    parseUserBadge(jsonResult);
                    CCSyncTimeStampStore.getInstance().saveUserAggregateSyncTimeStamp();
                    broadcastUserAggregateSynced();
                }
            }
            catch(InterruptedException e) {
                // Raised by checkInterrupt; commitToDatabase has not run yet, so nothing from this
                // response is written.
                CCLogger.error(TAG, "sync", "Interrupted while waiting for response.", e);
            }
            catch(JSONException e) {
                // Reached mainly when the response has no "aggregate" object, because per-key
                // errors are handled inside parseUserAggregate.
                CCLogger.error(TAG, "sync", "Error parsing response: " + jsonResult, e);
            }
        }
        finally {
            SyncTaskHelper.sendDoneMessage(this, messenger);
        }
    }

    @Override
    public void interrupt() {
        // The flag is never cleared in this class, so once set every later checkInterrupt call on
        // this instance throws.
        interrupt.set(true);
    }

    @SuppressWarnings({"OverlyLongMethod", "unchecked"})
    private void parseUserAggregate(JSONObject jsonResult) throws InterruptedException, JSONException {
        // getJSONObject throws when "aggregate" is missing, which sync catches and logs.
        JSONObject aggregate = jsonResult.getJSONObject("aggregate");
        // When every array is empty, the method returns before clearing changedTableClasses and
        // before any commit, so no observers are notified.
        if(isEmpty(aggregate)) {
            return;
        }

        Iterator resultSetKeys = aggregate.keys();

        // Objects from all keys are pooled into one set for a single transaction; duplicates are
        // collapsed by SyncObject's equals and hashCode.
        Set<SyncObject> syncObjects = new HashSet<>();
        // Kept apart from saves because commitToDatabase handles deletions after all saves; it
        // stays null when the response has no "deleted_items" key.
        Collection<SyncObject> syncDeletedItems = null;
        
        // Clearing here prevents classes from an earlier sync triggering notifications for this
        // one.
        resetChangedTableClasses();

        while(resultSetKeys.hasNext()) {
            String resultSetKey = (String)resultSetKeys.next();
            try {
                final JSONArray syncResultSets = aggregate.getJSONArray(resultSetKey);
                if(resultSetKey.equals("deleted_items")) {
                    syncDeletedItems = syncEmbeddedType(resultSetKey, syncResultSets);
                }
                else {
                    syncObjects.addAll(syncEmbeddedType(resultSetKey, syncResultSets));
                }
            }
            catch(JSONException e) {
                // A bad value for one key (for example, not an array) only drops that key; the
                // remaining keys are still parsed and committed.
                CCLogger.error(TAG,
                               "parseUserAggregate",
                               String.format("Error [jsonResult=%s]. Error for key= %s, message = %s",
                                             jsonResult,
                                             resultSetKey,
                                             e.getLocalizedMessage()),
                               e);
            }

            // Throwing here abandons everything parsed so far, because the commit below is never
            // reached.
            checkInterrupt();
        }

        commitToDatabase(syncObjects, syncDeletedItems);

    }

    private void broadcastUserAggregateSynced() {
        final Intent intent = new Intent("com.pelnenix.userAggregateSynced");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    private void parseUserBadge(JSONObject jsonResult) {
        // The whole response is passed to the badge cache under the current user's ident; which
        // fields it reads is decided inside MyBadgeCache.
        new MyBadgeCache().add(User.getInstance().getIdent(), jsonResult).save();
    }

    private void addTableChanged(Class syncObjectClass) {
        getChangedTableClasses().add(syncObjectClass);
    }

    // Returns false at the first key whose array has entries; an object with no keys counts as
    // empty.
    private boolean isEmpty(JSONObject aggregate) {
        Iterator keys = aggregate.keys();
        while(keys.hasNext()) {
            String tableName = (String)keys.next();
            if(aggregate.optJSONArray(tableName).length() > 0) return false;
        }

        return true;
    }

    // Returns null for keys not in the mapping.
    private String singularNameForPluralType(String resultSetKey) {
        return getUserAggregateMapping().get(resultSetKey);
    }

    public void checkInterrupt() throws InterruptedException {
        // Throws a fresh exception each time the shared flag is true.
        if(interrupt.get()) throw new InterruptedException();
    }

    @SuppressWarnings({"OverlyLongMethod"})
    static void resetLastDownSyncDate() {
        DatabaseQueryHelper queryHelper = StorageManager.getInstance().getDatabaseQueryHelper();

        final String[] tables = new String[]
                {                "bookmarks",
                                 "schedule_items",
                                 "compass_items",
                                 "ratings",
                                 "deleted_items",
                                 "schedule_item_invitees",};

        String[] queries = new String[tables.length];
        for (int index = 0 ; index < tables.length; index++) {
            queries[index] = String.format("SELECT max(updated_at) as updated_at FROM %s where updated_by = 'S'",
                    tables[index]);
        }

        String queryString = "select max(updated_at) as updated_at from (" + TextUtils.join(" UNION ", queries) + ")";
        List<ContentValues> results = queryHelper.resultsForQuery(queryString);

        Date date = null;
        // An aggregate query returns a row even when all tables are empty, so the date may still
        // fail to parse; both that case and an empty result fall back to the epoch below.
        if(!results.isEmpty()) {
            String dateTime = results.get(0).getAsString("updated_at");
            date = DateUtility.stringToDate(dateTime);
        }

        lastDownSync = date == null ? new Date(0) : date;
    }
    
    @SuppressWarnings({"RawUseOfParameterizedType", "unchecked"})
    Collection<SyncObject> syncEmbeddedType(String resultSetKey, JSONArray syncResultSets) {
       // An empty array contributes nothing and leaves changedTableClasses untouched.
       if(syncResultSets.length() == 0) return Collections.emptySet();

        /* convert the server column name to the name used for the model class */
        Class objectsType = EntityMetadata.modelClassForTableName(resultSetKey, false);
        if(objectsType == null) {
            objectsType = CompassItem.class;
        }

        // Every element is parsed before the duplicate check so that deletions can be returned
        // unfiltered.
        Set<SyncObject> syncObjects = syncModelType(objectsType, syncResultSets);

        // these objects don't get conditionally saved, but delete all regardless
        if(resultSetKey.equals("deleted_items")){
            // Deletions skip the duplicate check, the LastUpdatePredicate filter, the 'S' stamping
            // and changed-table tracking.
            return syncObjects;
        }

        // The whole key is dropped only when every element counts as an unchanged duplicate; with
        // 3 elements and 2 duplicates, all 3 still go on to the filter below.
        if (findOrRemoveDuplicates(resultSetKey, syncResultSets, objectsType)) {
            return Collections.emptySet();  // Don't save, return nothing.
        }

        /* if we're overwriting an existing record and we modified it after downloading it, don't keep the new
         * server request.
         *
         * we will need to save it later as "dirty" at some point.
         */
        String singularResultSetKey = singularNameForPluralType(resultSetKey);
        // Uses the singular wrapper key, e.g. element["rating"]["oid"] for "ratings"; elements
        // that fail to parse are skipped, so the list can be shorter than the array.
        List<String> oids = oidsForResultSet(singularResultSetKey, syncResultSets);
        // Only objects accepted by LastUpdatePredicate for this type and these OIDs are saved.
        Collection<SyncObject> toSync = CollectionUtility.filter(syncObjects, new LastUpdatePredicate(objectsType, oids));

        for(SyncObject obj : toSync) {
            // Marking rows 'S' makes them count in resetLastDownSyncDate, moving the next "since"
            // value forward; lastSync records the "since" value used for this request.
            obj.setUpdatedBy("S");
            obj.setLastSync(lastDownSync);

            // Falling back to createdAt keeps the row visible to the max(updated_at) query.
            if(obj.getUpdatedAt() == null) {
                obj.setUpdatedAt(obj.getCreatedAt());
            }
        }

        // A class is marked only when something of it will actually be saved.
        if(!toSync.isEmpty()) addTableChanged(objectsType);

        //noinspection unchecked
        return toSync;
    }

    /**
     * @param resultSetKey will either be "schedule_items" or "schedule_item_invitees". Other resultSetKeys don't
     * need to check for duplicates.
     */
    @SuppressWarnings({"unchecked", "CastToConcreteClass"})
    private boolean findOrRemoveDuplicates(final String resultSetKey,
                                           final JSONArray syncResultSets,
                                           final Class objectsType) {
        if(syncResultSets == null) return false;
        int duplicateCount = 0;


        // Counts elements judged unchanged; the method returns true only when the count equals the
        // array length exactly.
        for(int i = 0; i < syncResultSets.length(); i++) {
            try {
                if (resultSetKey.equals("schedule_items")) {
                    // Look for a locally-saved client schedule item by its session/activity OID.
                    final String singularResultSetKey = singularNameForPluralType(resultSetKey);
                    JSONObject jobj = syncResultSets.getJSONObject(i).getJSONObject(singularResultSetKey);
                    // get throws if "activity_oid" is absent; that element is logged below and not
                    // counted.
                    final Object clientOid = jobj.get("activity_oid");
                    // A JSON null means no session link, so the element is not counted and the
                    // batch cannot be all duplicates.
                    if(JSONObject.NULL.equals(clientOid)) {
                        continue; // no client OID
                    }
                    final ScheduleItem existingLocalScheduleItem = MyScheduleHandler.findScheduleItemBySessionOid(
                                                                                    (String) clientOid);

                    if (existingLocalScheduleItem == null) {
                        continue; // no existing local schedule item with this session/activity oid.
                    }

                    // Parse the model object from this data that has a duplicate client oid. Checks for null in case the parse fails.
                    final ScheduleItem scheduleItem = (ScheduleItem)AggregateDeserializer.fromJSON(ScheduleItem.class, syncResultSets.getJSONObject(i));
                    if(scheduleItem == null) {
                        continue; // can't parse the data for some reason.
                    }        

                    final String serverScheduleItemOid = scheduleItem.getOid();

                    // A local item for the same session but with a different OID is deleted so
                    // that the server copy replaces it; the element is not counted.
                    if (!existingLocalScheduleItem.getOid().equals(serverScheduleItemOid)) { // the OIDs need to match to prevent overwriting.
                        existingLocalScheduleItem.delete();
                        continue;
                    }

                    // this is the same schedule item, but has it changed?
                    if (existingLocalScheduleItem.sameAs(scheduleItem)) {
                        duplicateCount++;
                    }
                } else if (resultSetKey.equals("schedule_item_invitees")) {
                    final String singularResultSetKey = singularNameForPluralType(resultSetKey);
                    JSONObject jobj = syncResultSets.getJSONObject(i);
                    JSONObject invitee = jobj.getJSONObject(singularResultSetKey);
                    final Object ident = invitee.get("ident");
                    final Object scheduleItemOid = invitee.get("schedule_item_oid");
                    // Both lookup values must be strings; otherwise the element is skipped and not
                    // counted.
                    if(!(ident instanceof String && scheduleItemOid instanceof String)) {
                        continue;
                    }

                    final String localInviteeWhereClause = "schedule_item_oid = ? AND ident = ?";
                    List<ScheduleItemInvitee> localInvitees =
                            ScheduleItemInvitee.findByCriteria(ScheduleItemInvitee.class,
                            localInviteeWhereClause,
                            new String[]{(String) scheduleItemOid, (String) ident});
                    for(ScheduleItemInvitee localInvitee : localInvitees) {
                        // Local invitees for the same schedule item and ident but another OID are
                        // deleted so that the server row takes their place.
                        if(localInvitee != null && !localInvitee.getOid().equals(invitee.get("oid"))) {
                            localInvitee.delete();
                            continue;
                        }

                        // For a local invitee with a matching OID, the server row counts as a
                        // duplicate when the parsed object reports no change.
                        final ScheduleItemInvitee deserializedInvitee = (ScheduleItemInvitee)AggregateDeserializer.fromJSON(ScheduleItemInvitee.class, jobj);
                        if(deserializedInvitee != null && !deserializedInvitee.hasChanged()) {
                            duplicateCount++;
                        }
                    }
                }
                else {
                    // for all other object types, use the standard "hasChanged" method by converting the JSON objects to
                    // their model objects:

                    final JSONObject syncObject = syncResultSets.getJSONObject(i);
                    // Other types rely on SyncObject.hasChanged against the stored copy.
                    final SyncObject persistedObject = (SyncObject)AggregateDeserializer.fromJSON(objectsType, syncObject);
                    if(!persistedObject.hasChanged()) duplicateCount++;
                }
            } catch(JSONException e) {
                // An element that cannot be read is not counted, so its batch is not treated as
                // all duplicates.
                CCLogger.error(TAG, "findOrRemoveDuplicates: failed to parse oid for index=" + i + " rows=" + syncResultSets);
            }
        }
        return duplicateCount == syncResultSets.length();
    }

    @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
    Set<SyncObject> syncModelType(Class<? extends SyncObject> objectsType, JSONArray syncResultSets) {
        Set<SyncObject> syncObjects = new HashSet<>();
        for(int i = 0; i < syncResultSets.length(); i++) {
            try {
                final JSONObject jobj = syncResultSets.getJSONObject(i);
                final SyncObject obj = (SyncObject)AggregateDeserializer.fromJSON(objectsType, jobj);
                syncObjects.add(obj);
            } catch(JSONException e) {
                CCLogger.error(TAG, "syncModelType", "failed to get JSONObject", e);
            }
        }
        return syncObjects;
    }


    // Creates the set on first use, so callers get a non-null set.
    HashSet<Class> getChangedTableClasses() {
        if(changedTableClasses == null) {
            changedTableClasses = new HashSet<>();
        }
        return changedTableClasses;
    }

    void resetChangedTableClasses() {
        getChangedTableClasses().clear();
    }

    // Reads element[resultSetKey]["oid"]; resultSetKey here is the singular wrapper key.
    private List<String> oidsForResultSet(String resultSetKey, JSONArray syncResultSets) {
        List<String> oids = new ArrayList<>(syncResultSets.length());

        for(int i = 0; i < syncResultSets.length(); i++) {
            try {
                JSONObject jobj = syncResultSets.getJSONObject(i).getJSONObject(resultSetKey);
                String oid = (String)jobj.get("oid");
                oids.add(oid);
            } catch(JSONException e) {
                CCLogger.error(TAG, "oidsForResultSet: failed to parse oid for index=" + i + " rows=" + syncResultSets);
            }
        }

        return oids;
    }

    /**
     * Commits the SyncObjects to the database in a transaction.
     */
    private boolean commitToDatabase(final Collection<SyncObject> objectsToSave,
                                     final Collection<SyncObject> objectsToDelete) {
        // The event is read once before the transaction and used both for deletion notifications
        // and for the URI notifications after it.
        final Event event = Event.getSelectedEvent();
        // Saves run before deletions, so a record that is both saved and listed in deleted_items
        // in the same response ends up deleted.
        final boolean foregroundInsertion = StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(
                DBContext.DBContextType.EVENT, new DBTransaction() {
                    @Override
                    public boolean runWithDb(SQLiteDatabaseHolder db) {
                        if (objectsToSave != null && !objectsToSave.isEmpty()) {
                            for(SyncObject syncObject : objectsToSave) {
                                try {
                                    syncObject.save();
                                }
                                catch(Exception e) {
                                    CCLogger.error(TAG, "run", "failed in commitToDatabase.  syncObject=" + syncObject, e);
                                    // The first failing save returns false, which stops the
                                    // remaining saves and all deletions in this transaction.
                                    return false;
                                }

                                // Between rows, other database users waiting on this database get
                                // a chance to run.
                                db.yieldIfContendedSafely();
                            }
                        }

                        if (objectsToDelete != null && !objectsToDelete.isEmpty()) {
                            Set<String> entityTableNames = new HashSet<>();
                            for (SyncObject syncItem : objectsToDelete) {
                                // This cast relies on "deleted_items" resolving to the DeletedItem
                                // model class.
                                DeletedItem deletedItem = (DeletedItem) syncItem;
                                // Collecting into a set means each affected table is notified
                                // once, however many of its rows were deleted.
                                entityTableNames.add(deletedItem.getEntityTableName());
                                deletedItem.deleteLocalItem();
                                db.yieldIfContendedSafely();
                            }

                            // Table-deletion notifications are built from the event OID, so they
                            // are skipped when it is empty.
                            if (event != null && !TextUtils.isEmpty(event.getOid())) {
                                // notify observers of each table that had items deleted
                                for (String tableName : entityTableNames) {
                                    EventContentProvider.notifyForTableDeletion(tableName, event.getOid(),
                                            ApplicationDelegate.getContext().getContentResolver());
                                }
                            }

                        }

                        return true;
                    }
                });

        // Without an event, no entity or list URIs can be built.
        if(event == null) return foregroundInsertion;

        // URIs are notified whatever the transaction returned.
        notifyUriForTablesChanged(event);
        return foregroundInsertion;
    }

    private void notifyUriForTablesChanged(Event event) {
        // Only classes collected by syncEmbeddedType during this parse are considered.
        if (getChangedTableClasses() == null || getChangedTableClasses().isEmpty()) return;

        final ContentResolver contentResolver = ApplicationDelegate.getContext().getContentResolver();

        Uri itemsUri = null;
        for (Class className : getChangedTableClasses()) {
            if (className.equals(ScheduleItem.class)) {
                itemsUri = EventContentProvider.buildEntityUri(event, "schedule-items").build();
            } else if (className.equals(ScheduleItemInvitee.class)) {
                itemsUri = EventContentProvider.buildEntityUri(event, "schedule-item-invitees").build();
            }
            if (itemsUri != null)
                contentResolver.notifyChange(itemsUri, null);
        }

        // The my-schedule list is built from both schedule items and invitees, so a change to
        // either refreshes it.
        if (getChangedTableClasses().contains(ScheduleItem.class) || getChangedTableClasses().contains(ScheduleItemInvitee.class)) {
            Uri listUri = EventContentProvider.buildListUri(event, "my-schedule").build();
            contentResolver.notifyChange(listUri, null);
        }
        // The activity-tracks list reflects schedule items and bookmarks, so it is refreshed when
        // either changed.
        if (getChangedTableClasses().contains(ScheduleItem.class) || getChangedTableClasses().contains(Bookmark.class)) {
            Uri listUri = EventContentProvider.buildListUri(event, "activity-tracks").build();
            contentResolver.notifyChange(listUri, null);
        }
    }

}
