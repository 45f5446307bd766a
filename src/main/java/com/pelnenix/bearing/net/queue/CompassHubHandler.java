package com.pelnenix.bearing.net.queue;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.eventguide.sync.upsync.UpSyncHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.IUpSyncable;
import com.pelnenix.bearing.client.model.Rating;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.sync.DeletedItem;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CallbackRequestFactory;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Performs create, update and delete requests against the CompassHub. Requests that cannot be sent
 * right now are handed to the SynchronizationClient to be uploaded later.
 *
 */
public class CompassHubHandler {


	/**
	 * The logging tag
	 */
	private static final String TAG = CompassHubHandler.class.getSimpleName();

	private void doRequest(int method, String endpoint, HttpClientResultCallback callback, JSONObject body) {
		doRequest(method, endpoint, callback, body, new HashMap<>());
	}

	private void doRequest(int method, String endpoint, HttpClientResultCallback callback, JSONObject body, Map<String, String> params) {
		NetworkQueue.CallbackRequest request = CallbackRequestFactory.createRequest(method, endpoint, callback, body);
		request.addAllHeaders(params);
		request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0F));
		NetworkQueue.getInstance().addToRequestQueue(request);
	}

	public boolean doDelete(String url, SyncObject deletedObj) {
		DeletedItem deletedItem = DeletedItem.from(deletedObj);
		try {
			deletedItem.save();
		} catch (Exception e) {
			CCLogger.error(TAG, "doDelete", String.format("Error saving deleted item [deletedItem=%s]. Error message = %s", deletedItem, e.getLocalizedMessage()), e);
		}

		QueuedShareItem dataItem = (new QueuedShareItem(QueuedShareItem.Method.DELETE, url, deletedObj));

		if (handleLater(null, dataItem)) {
			return false;
		}
		doRequest(Request.Method.DELETE, url, null, dataItem.toJSON());
		return true;
	}

	/**
	 * Performs an update request
	 *
	 * @param endpoint the endpoint to perform the request against
	 * @param object  the {@link SyncObject} to update
	 * @return true if the request was sent, false if it was queued for later.
	 */
	public boolean doUpdate(String endpoint, SyncObject object, HttpClientResultCallback callback, boolean stripWhiteSpace) {
		JSONObject params = null;
		if (object instanceof IUpSyncable) {
			params = UpSyncHelper.getParamsForSyncObject((IUpSyncable) object, AuthenticationHelper.isAuthenticated());
		}
		QueuedShareItem ds = new QueuedShareItem(QueuedShareItem.Method.PUT, endpoint, object);
		if (handleLater(callback, ds)) {
			return false;
		}
		doRequest(Request.Method.PUT, endpoint, callback, params);
		return true;
	}

	/**
	 * Performs a create request
	 *
	 * @param endpoint the endpoint to perform the request against
	 * @param object the {@link SyncObject} to create
	 */
	public void doCreate(String endpoint, SyncObject object) {
		doCreate(endpoint, object, null);
	}

	/**
	 * Performs a create request
	 *
	 * @param endpoint the endpoint to perform the request against
	 * @param object  the {@link SyncObject} to create
	 * @return true if the request was sent, false if it was queued for later.
	 */
	public boolean doCreate(String endpoint, SyncObject object, HttpClientResultCallback callback) {

		JSONObject params = null;
		if (object instanceof IUpSyncable) {
			params = UpSyncHelper.getParamsForSyncObject((IUpSyncable) object, false);
		}

		QueuedShareItem dataItem = new QueuedShareItem(QueuedShareItem.Method.POST, endpoint, object);

		if (handleLater(callback, dataItem)) {
			return false;
		}

		doRequest(Request.Method.POST, endpoint, callback, params);
		return true;
	}

	/**
	 * Queues this data item to be handled at a later point in time unless all of the following are true:
	 * 1. The user is authenticated
	 * 2. The network is available
	 * 3. The user is not blocked from syncing this type of item
	 *
	 * @param info can not be null.
	 * @return true if the item was queued for later, false if it can be sent now.
	 */
	protected boolean handleLater(HttpClientResultCallback callback, QueuedShareItem info) {
		boolean isNetworkAvailable = NetworkAvailabilityCheck.isNetworkAvailable();
		boolean userIsAuth = AuthenticationHelper.isAuthenticated();
		boolean isBlocked = blockedFromSyncForType(info);

		// Hand the processing off to the SynchronizationClient.
		if (!isNetworkAvailable || !userIsAuth || isBlocked) {
			final HubError error = new HubError();
			if (!isNetworkAvailable) {
				error.setStatusCode(HubError.HubErrorCode.DEVICE_OFFLINE);
			} else if (!userIsAuth) {
				error.setStatusCode(HubError.HubErrorCode.UNAUTHORIZED_REQUEST);
			} else {
				error.setStatusCode(HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
				error.setHubErrorMessage("Blocked from sync for this type of action.");
			}
			ThreadUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.didFinishWithError(error);
					}
				}
			});
			SynchronizationClient.getInstance().enqueueUpsyncItem(info);
			return true;
		}
		return false;
	}


	/**
	 * Checks whether the current user is blocked from sync for this item
	 */
	private boolean blockedFromSyncForType(QueuedShareItem info) {
		boolean blocked = User.getInstance().isBlockedFromEvent(Event.getSelectedEventOid()) &&
				info.getItem() instanceof Rating;

		return blocked;
	}
}
