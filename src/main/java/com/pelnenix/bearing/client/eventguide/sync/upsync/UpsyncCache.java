/*
 * Keeps pending share items in a priority queue ordered by `updatedAt`, oldest first, and persists
 * them as a JSON array under the key "upSyncCache" in the event database context. The queue is
 * static, so every instance works on the same items. Constructing an instance clears the queue and
 * rebuilds it from the stored array. `poll` and `enqueue` each rewrite the whole stored array
 * through `save`. `enqueue` first merges the new item with any queued item that has the same oid.
 */
package com.pelnenix.bearing.client.eventguide.sync.upsync;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventdirectory.event.cache.ADataModelCache;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.util.CCLogger;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

import org.json.JSONArray;
import org.json.JSONException;

public class UpsyncCache extends ADataModelCache<JSONArray> {
    private static final String TAG = UpsyncCache.class.getSimpleName();

    /**
     * Static and shared by all instances; the capacity of 10 is only an initial size, and the
     * comparator puts the earliest `updatedAt` at the head.
     */
    private static final PriorityQueue<QueuedShareItem> queue = new PriorityQueue<QueuedShareItem>(10,new QueuedShareComparator());

    protected UpsyncCache() {
        init();
    }

    private void init() {
        // Cleared first so that rebuilding from storage doesn't duplicate items already held in
        // memory.
        queue.clear();
        restoreQueue();
    }

    @Override
    protected DBContext.DBContextType getDBContext() {
        return DBContext.DBContextType.EVENT;
    }

    @Override
    protected JSONArray newCache() {
        return new JSONArray();
    }

    @Override
    protected void save() {
        // Built fresh from the queue's iterator, which is not in priority order; `restoreQueue`
        // re-offers each item, so the ordering is rebuilt on load.
        JSONArray cache = newCache();
        Iterator<QueuedShareItem> iterator = queue.iterator();
        QueuedShareItem shareItem;
        while (iterator.hasNext()) {
            shareItem = iterator.next();
            cache.put(shareItem.toJSON());
        }
        setCache(cache);
        super.save();
    }

    public static void clearUpsyncQueue() {
        // Only empties the in-memory queue; the stored array keeps its items until the next
        // `save`.
        queue.clear();
    }

    /**
     * Rebuild the queue from saved cache
     */
    void restoreQueue() {
        JSONArray cache = getCache();
        for (int i = 0; i < cache.length(); i++) {
            try {
                queue.offer(QueuedShareItem.fromJson(cache.getJSONObject(i)));
            } catch (JSONException e){
                // A malformed entry is logged and skipped, and the remaining entries are still
                // restored.
                CCLogger.warn(TAG, "restoreQueue: failed to restore from json");
            }
        }
    }


    public QueuedShareItem poll() {
        QueuedShareItem item = queue.poll();
        // Saved after removal so that a polled item isn't restored on the next load; on an empty
        // queue this returns null and still saves.
        save();
        return item;
    }


    public QueuedShareItem peek() {
        return queue.peek();
    }


    public void enqueue(QueuedShareItem shareItem) {
        if (resolveQueueInsertion(shareItem)) {
            queue.offer(shareItem);
        }
        save();
    }

    /**
     * Pre-process queued item and decide if it needs to be saved
     * Resolves scenarios where:
     * POST is followed by DELETE
     * PUT is followed by DELETE
     *
     * @param shareItem new item
     * @return true if the item should be saved, otherwise false
     */
    private static boolean resolveQueueInsertion(QueuedShareItem shareItem) {
        // An item without an oid is never queued, although `enqueue` still saves.
        if (shareItem.getOid() == null) return false;

        QueuedShareItem existingItem = null;
        for (QueuedShareItem q : queue) {
            if (q.getOid().equals(shareItem.getOid())) {
                existingItem = q;
                break;
            }
        }

        if (existingItem != null) {
            // Same method on the same oid replaces the older item; for example, PUT then PUT
            // leaves only the newer PUT.
            if (shareItem.getMethod().equals(existingItem.getMethod())) {
                queue.remove(existingItem);
                return true;
            }

            // A DELETE replaces whatever is queued for that oid, so POST then DELETE leaves only
            // the DELETE.
            if (shareItem.getMethod().equals(QueuedShareItem.Method.DELETE)) {
                queue.remove(existingItem);
                return true;
            }

            // A queued POST absorbs a later PUT: the new item is dropped and the POST stays.
            if (existingItem.getMethod().equals(QueuedShareItem.Method.POST)) {
                return false;
            }

            // A new POST replaces an earlier PUT; any other pairing, such as a queued DELETE
            // followed by a PUT, keeps both items.
            if (shareItem.getMethod().equals(QueuedShareItem.Method.POST)) {
                queue.remove(existingItem);
            }
        }

        return true;
    }

    @Override
    protected String getCacheKey() {
        return "upSyncCache";
    }

    private static class QueuedShareComparator implements Comparator<QueuedShareItem> {

        @Override
        public int compare(QueuedShareItem lhs, QueuedShareItem rhs) {
            // Items with equal `updatedAt` values can come out in either order.
            return lhs.getUpdatedAt().compareTo(rhs.getUpdatedAt());
        }
    }
}
