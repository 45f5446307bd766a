package com.pelnenix.bearing.client.eventguide.sync.upsync;

import android.os.Messenger;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.IUpSyncable;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.util.CCLogger;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for processing Upsync data and requests
 */
public class UpSyncHelper implements ISyncTask {
    private final static String TAG = UpSyncHelper.class.getSimpleName();

    private final AtomicBoolean busy = new AtomicBoolean();
    private final AtomicBoolean interrupt;
    private final UpsyncCache cache;
    private boolean abandonSync;
    private Date lastUpSync;

    /**
     * Constructor
     *
     * @param interrupt atomic boolean used to determine if the thread should be killed
     */
    UpSyncHelper(AtomicBoolean interrupt, UpsyncCache cache) {
        this.interrupt = interrupt;
        this.cache = cache;
        resetLastUpSyncDate();
    }


    /**
     * Get the params for the syncObject. If this is going to be an authenticated request then we'll
     * populate the access token in the params.
     *
     * @param syncObject       object being synced
     * @param isAuthenticated if authentication will be required for this sync
     * @return params
     */
    public static JSONObject getParamsForSyncObject(IUpSyncable syncObject, boolean isAuthenticated) {
        JSONObject params = syncObject.getSyncable();

        if (isAuthenticated) {
            // A syncable with no payload still gets a params object so the access token can be
            // sent.
            if (params == null) params = new JSONObject();
            try {
                params.put("access_token", AuthenticationHelper.getLocalAccessToken());
            } catch (JSONException e) {
            }

        }
        return params;
    }

    /**
     * Sends queued items to the Hub until the queue is empty, the sync is abandoned or
     * the task is interrupted.
     *
     * @throws InterruptedException throws if interrupted
     */
    @Override
    public void sync() throws InterruptedException {
        sync(null);
    }

    @Override
    public void sync(Messenger handler) throws InterruptedException {
        abandonSync = false;
        // Every item synced in this run is stamped with the same start time.
        resetLastUpSyncDate();
        if (User.getInstance().hasProfileInfo()) {
            // Only one caller drains the queue at a time. A caller that loses the race sends no
            // requests and still gets the done message.
            if (busy.compareAndSet(false, true)) {
                while (cache.peek() !=  null) {
                    poll();
                    // A re-queued item sits back in the cache. Without this break, the loop would
                    // peek it again and retry it immediately.
                    if (abandonSync) break;
                    // Checked between items, so a request already in progress completes before the
                    // InterruptedException is thrown.
                    checkInterrupt();
                }
            }
            busy.set(false);
        }
        // Sent even when there is no profile info or another sync is running.
        SyncTaskHelper.sendDoneMessage(this, handler);
    }

    @Override
    public void interrupt() {
        interrupt.set(true);
    }

    /**
     * Throw interupt if the interrupt flag has been asychronously set
     */
    public void checkInterrupt() throws InterruptedException {
        if (interrupt.get()) {
            throw new InterruptedException();
        }
    }

    private void poll() {
        processQueueItem(cache.poll());
    }

    /**
     * Process a QueuedShareItem and perform a request to the Hub
     *
     * @param queuedShareItem queued item
     * @return success
     */
    private boolean processQueueItem(QueuedShareItem queuedShareItem) {
        boolean success = false;
        if (queuedShareItem == null) {
            return success;
        }

        Object item;
        // The polled entry has already left the cache. If the feed item is no longer in the
        // database, the POST and PUT branches return false and the entry is dropped.
        if ("feed_items".equals(queuedShareItem.getTableName())) {
            // Feed items are reloaded from the database
            item = FeedItem.findFirstByOid(queuedShareItem.getOid());
        } else {
            item = queuedShareItem.getItem();
        }

        JSONObject params = null;
        if (item instanceof IUpSyncable) {
            params = getParamsForSyncObject((IUpSyncable) item, true);
        }

        CompassHttpResult result;
        switch (queuedShareItem.getMethod()) {
            case DELETE:
                result = CompassHttpClient.getInstance().synchronousDelete(queuedShareItem.getUrl(), null);
                // The local copy is deleted only after the Hub accepts the delete. Clearing item
                // sends the success branch down the SyncObject path with null, which
                // resetLastUpSyncDate(SyncObject) ignores.
                if (result.getError() == null) {
                    if (item instanceof SyncObject) {
                        ((SyncObject) item).delete();
                    }
                    item = null;
                }
                break;
            case POST:
                if (item == null) {
                    return false;
                }
                result = CompassHttpClient.getInstance().synchronousPost(queuedShareItem.getUrl(), params);
                break;
            case PUT:
                if (item == null) {
                    return false;
                }
                result = CompassHttpClient.getInstance().synchronousPut(queuedShareItem.getUrl(), params);
                break;
            default:
                return false;
        }
        // A null result leaves success false and does not re-queue the entry.
        if (result != null) {
            success = (result.getError() == null);
            if (!success) {
                String error = String.format("upsync failed with hubError=%s queueItem=%s", result.getError().getHubErrorMessage(), queuedShareItem.toString());
                CCLogger.error(TAG, "processQueueItem", error);
                // Retryable failures go back to the end of the queue and stop this run. Any other
                // failure drops the entry, except the ITEM_NOT_FOUND case below.
                if (processFailureResult(result.getError())) {
                    cache.enqueue(queuedShareItem);
                    abandonSync = true;
                } else if (result.getError().getStatusCode() == HubError.HubErrorCode.ITEM_NOT_FOUND) {
                    // retry later while the schedule item still exists locally
                    if (item instanceof ScheduleItemInvitee && SyncObject.findFirstByOid(ScheduleItem.class, ((ScheduleItemInvitee)item).getScheduleItemOID()) != null) {
                        // The entry's update date is refreshed before it is re-queued.
                        queuedShareItem.setUpdateDateToCurrentDate();
                        cache.enqueue(queuedShareItem);
                        abandonSync = true;
                    }
                }
            } else {
                if (item instanceof FeedItem) {
                    FeedItem fItem = (FeedItem) item;
                    // Feed items take the run's start time as their updated time instead of a
                    // last-sync stamp.
                    fItem.setUpdatedAt(lastUpSync);
                    fItem.save();
                } else {
                    // Any non-feed item reaching here must be a SyncObject or null, or this cast
                    // throws.
                    SyncObject so = (SyncObject) item;
                    resetLastUpSyncDate(so);
                    if (item instanceof IUpSyncable) {
                        ((IUpSyncable) item).onSyncSuccess(result);
                    }
                }
            }
        }
        return success;
    }

    /**
     * Process the error from a failed request. If the error is network based then we should retry
     * the request
     *
     * @param error failure result
     * @return true if the item should be tried again
     */
    boolean processFailureResult(HubError error) {
        HubError.HubErrorCode code = error.getStatusCode();
        // Only these codes count as transient. Every other code is final for the entry.
        return code == HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT ||
                code == HubError.HubErrorCode.UNAUTHORIZED_REQUEST ||
                code == HubError.HubErrorCode.DEVICE_OFFLINE ||
                code == HubError.HubErrorCode.GATEWAY_TIMEOUT;
    }

    /***
     * Marks the start of an upsync
     */
    private void resetLastUpSyncDate() {
        lastUpSync = new Date();
    }

    /***
     * Stores the upsync date on a synced object
     * @param so synced object, ignored when null
     */
    private void resetLastUpSyncDate(SyncObject so) {
        // Null arrives here after a successful DELETE.
        if (so == null) {
            return;
        }

        so.setLastSync(lastUpSync);
        so.update();
    }
}
