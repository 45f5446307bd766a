/*
 * Uploads the photo attached to a CompassItem in three server steps and notifies a delegate only
 * at the end or on failure. reserveSpot posts the photo metadata and gets back a photo oid
 * together with an upload form and a finish form. uploadPhoto passes the upload form and the local
 * file to ImageUploadHandler. finalizePhoto then, on a background thread, PUTs the item's syncable
 * data to the finish target, logs a share event and polls the thumbnail URL until it serves a
 * JPEG. The fields thumbnailUrl and attempts are instance state carried through this chain, and
 * update sends edits to an existing photo through CompassHubHandler.
 */
package com.pelnenix.bearing.client.socialsharing.handlers;

import android.os.AsyncTask;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.SocialNetwork;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSharingHubHandler {
    public static final String TAG = PhotoSharingHubHandler.class.getSimpleName();

    /**
     * Used only by update.
     */
    private CompassHubHandler handler;
    /**
     * Written on finalizePhoto's background thread just before waitForThumbnail reads it.
     */
    String thumbnailUrl;
    /**
     * Counts thumbnail probes made by waitForThumbnail on this instance, and is only incremented
     * there.
     */
    int attempts;

    public PhotoSharingHubHandler() {
        handler = new CompassHubHandler();
    }

    /**
     * Requires a logged-in user and an online device. Otherwise the item is marked
     * UPLOADING_FAILED and a warning is logged, but resultCallback is not called. A null item
     * returns before any status change.
     */
    public void add(final CompassItem compassItem, final HttpClientResultCallback resultCallback,
                            final String metricsContext) {
        if(compassItem == null){
            CCLogger.error(TAG, "add", "Could not add photo. compassItem is not defined.");
            return;
        }

        if(AuthenticationHelper.isAuthenticated()){
            CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PHOTO_UPLOAD_URL);

            if(!NetworkAvailabilityCheck.isNetworkAvailable()){
                compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_FAILED);
                CCLogger.warn(TAG, "add", "Could not add photo.  Device is not online! compassItem=" + compassItem);
            }else {
                reserveSpot(builder, compassItem, resultCallback, metricsContext);
            }
        } else {
            compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_FAILED);
            CCLogger.warn(TAG, "add", "Could not add photo.  User is not logged in! compassItem=" + compassItem);
        }
    }

    /**
     * Writes a "photo" object holding the caption, the model class name for the item's table, and
     * the entity oid into the given data. It returns false on a JSON error, in which case callers
     * send nothing. reserveSpot passes a fresh object, while linkPhotoWithCompassItem passes the
     * item's syncable fields.
     */
    private static boolean getPhotoData(JSONObject data, CompassItem compassItem){
        try {
            JSONObject photoObject = new JSONObject();
            photoObject.put("caption", compassItem.getMessage());
            photoObject.put("entity_type", EntityMetadata.modelClassNameForTableName(compassItem
                    .getEntityTableName()));
            photoObject.put("entity_oid", compassItem.getEntityRecordOid());
            data.put("photo", photoObject);
            return true;
        } catch (JSONException e) {
            CCLogger.error(TAG, "getPhotoData",
                    String.format("Exception occurred while creating photo data, message : %s", e.getMessage()), e);
            return false;
        }
    }

    /**
     * Runs the first step, and its callback chains the next one. If getPhotoData fails, nothing is
     * posted and no callback fires.
     */
    void reserveSpot(CompassUriBuilder builder, final CompassItem compassItem, final HttpClientResultCallback delegate,
                             final String metricsContext) {
        String url = builder.toString();

        HttpClientResultCallback photoCallback = new HttpClientResultCallback() {
            @Override
            public void didStartRequest() {
                if(null != delegate){
                    delegate.didStartRequest();
                }
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                // The response body holds the oid and the two forms. The delegate hears nothing
                // yet and is told only when finalizePhoto completes.
                uploadPhoto(result, compassItem, delegate, metricsContext);
            }

            @Override
            public void didFinishWithError(HubError e) {
                compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_FAILED);
                if(null != delegate){
                    delegate.didFinishWithError(e);
                }
            }
        };

        JSONObject data = new JSONObject();
        if(getPhotoData(data, compassItem)){
            CompassHttpClient.getInstance().post(url, data, photoCallback);
        }
    }

    /**
     * A null result is logged and dropped without updating the status or the delegate. A missing
     * key or malformed body throws, which lands in the catch, marks the item failed and passes the
     * exception to the delegate inside a HubError.
     */
    private void uploadPhoto(Object result, final CompassItem compassItem, final HttpClientResultCallback delegate,
                             final String metricsContext) {
        if(result == null){
            CCLogger.error(TAG, "uploadPhoto", "Unable to upload photo, no results");
            return;
        }
        try{
            JSONObject json = new JSONObject(result.toString());
            final String oid = json.getJSONObject("photo").getString("oid");
            JSONObject uploadForm = json.getJSONObject("_upload_form");
            JSONObject finishForm = json.getJSONObject("_finish_form");
            // Captured before the upload so the image callback can finalize against it.
            final String finishTarget = finishForm.getString("target");

            HttpClientResultCallback imageCallback = new HttpClientResultCallback() {
                @Override
                public void didStartRequest() {
                    if(null != delegate){
                        delegate.didStartRequest();
                    }
                }

                @Override
                public void didFinishWithError(HubError e) {
                    compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_FAILED);
                    if(null != delegate){
                        delegate.didFinishWithError(e);
                    }
                }

                @Override
                public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                    // Any successful upload moves straight to finalizing, with the status and body
                    // of the upload response ignored.
                    finalizePhoto(finishTarget, oid, compassItem, delegate, metricsContext);
                }
            };

            if(compassItem != null){
                ImageUploadHandler.upload(uploadForm, compassItem.getAttachmentPath(), imageCallback);
            }
        } catch (Exception e) {
            CCLogger.error(TAG, "uploadPhoto",
                    String.format("Exception occurred while uploading photo, message : %s", e.getMessage()), e);
            compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_FAILED);
            if(null != delegate){
                HubError error = new HubError();
                error.setException(e);
                delegate.didFinishWithError(error);
            }
        }
    }

    /**
     * Records a share action on the COMPASS network, using the photo oid as the entity record oid
     * and the social-share-photo value as the table name.
     */
    private static void logPhotoSocialShareMetrics(String entityRecordOid, String metricsContext) {
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        trackedParameterMap.put(TrackedParameterType.ACTION, TrackedParameterValue.EVENT_SOCIAL_ACTION_SHARE);
        trackedParameterMap.put(TrackedParameterType.NETWORK, SocialNetwork.COMPASS.name());
        trackedParameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        trackedParameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, TrackedParameterValue.SOCIAL_SHARE_PHOTO);
        trackedParameterMap.put(TrackedParameterType.ACTION_CONTEXT, metricsContext);
        AnalyticsEngine.logAction(TrackedActionType.EVENT_SOCIAL_ACTION, trackedParameterMap);
    }

    /**
     * Starts from the item's syncable JSON, or an empty object, and adds the photo fields. The
     * share metric is logged before the synchronous PUT, so it is recorded even if the PUT fails.
     * The method returns null when the photo data cannot be built.
     */
    static CompassHttpResult linkPhotoWithCompassItem(String url, String oid, CompassItem compassItem,
                                                            String metricsContext){
        JSONObject data = compassItem.getSyncable();
        if(data == null){
            data = new JSONObject();
        }

        if(getPhotoData(data, compassItem)){
            logPhotoSocialShareMetrics(oid, metricsContext);
            return CompassHttpClient.getInstance().synchronousPut(url, data);
        }

        return null;
    }

    private void finalizePhoto(final String finishTarget, final String photoOid,
                               final CompassItem compassItem, final HttpClientResultCallback delegate,
                               final String metricsContext) {
        AsyncTask<Void, Void, CompassHttpResult> inbackground = new AsyncTask<Void, Void, CompassHttpResult>() {
            @Override
            protected CompassHttpResult doInBackground(Void... params) {
                CompassHttpResult result = linkPhotoWithCompassItem(finishTarget, photoOid, compassItem, metricsContext);
                // Only a successful response with a body triggers the thumbnail wait. Since the
                // wait runs here, onPostExecute and the delegate are delayed until polling ends.
                if(result != null && !result.isError() && result.hasData()){
                    // block until the server has generated the thumbnail
                    thumbnailUrl = parseThumbnailUrl((JSONObject) result.getResult().getObject());
                    waitForThumbnail();
                }
                return result;
            }

            @Override
            protected void onPostExecute(CompassHttpResult result) {
                // A null result, which means the photo data could not be built, or a missing
                // delegate leaves nothing to report.
                if(result != null && delegate != null){
                    if(!result.isError()){
                        if(result.hasData()){
                            delegate.didFinishRequest(result.getStatusCode(), result.getHeaders(), result.getResult());
                        } else {
                            // A successful response without a body is reported with a null result.
                            delegate.didFinishRequest(result.getStatusCode(), result.getHeaders(), null);
                        }
                    } else {
                        delegate.didFinishWithError(result.getError());
                    }
                }
            }
        };
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        AsyncTaskInstrumentation.executeOnExecutor(inbackground, executor, new Void[0]);
    }

    /**
     * Reads photo.asset_thumb_url and passes it through BucketUtil.parseThumbBucketFlag. It
     * returns null when either key is missing.
     */
    final String parseThumbnailUrl(JSONObject object){
        String str = null;
        try {
            str = object.getJSONObject("photo").getString("asset_thumb_url");
            return BucketUtil.parseThumbBucketFlag(str);
        } catch (JSONException e) {
            CCLogger.error(TAG, "parseThumbnailUrl",
                    String.format("Exception occurred while parsing thumbnail url, message: %s", e.getMessage()), e);
            return null;
        }
    }

    /**
     * This is an exact, case-sensitive match, so a value such as "image/jpeg; charset=binary" does
     * not count.
     */
    public static boolean isJPEG(String contentType){
        return contentType != null && contentType.equals("image/jpeg");
    }

    /**
     * Issues a HEAD request, so no body is downloaded, with the client's user agent, the release
     * header and the Udid when one is known. It returns the Content-Type the server reports, which
     * may be null.
     */
    private static String getContentType(String url) throws IOException {
        URL theUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection)URLConnectionInstrumentation.openConnection(theUrl.openConnection());
        connection.setRequestMethod("HEAD");
        connection.setRequestProperty("User-Agent", WebServiceClientHelper.getInstance().userAgent());
        connection.setRequestProperty("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);
        String udidValue = WebServiceClientHelper.getInstance().getDeviceUdid();
        if(udidValue != null){
            connection.setRequestProperty("Udid", udidValue);
        }
        connection.connect();
        return connection.getContentType();
    }

    /**
     * Connection errors are logged and treated like a non-JPEG answer. Because of the postfix
     * increment, a fresh instance probes at attempts 0 through 5, sleeping 5 s after each one, and
     * then probes once more at 6 before stopping. That is seven HEAD requests and about 30 s of
     * sleep at most.
     */
    final void waitForThumbnail() {
        String contentType = null;
        try {
            contentType = getContentType(thumbnailUrl);
        } catch (MalformedURLException e){
            CCLogger.error(TAG, "waitForThumbnail", "Malformed url: " + e.getMessage(), e);
        } catch (IOException e) {
            CCLogger.error(TAG, "waitForThumbnail", "IOException: %e" + e.getMessage(), e);

        }

        if (attempts++ < 6 && !isJPEG(contentType)) {
            try {
                Thread.sleep(5000);
                waitForThumbnail(); //recursive retry
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Appends the item's oid to the photo URL and hands the update to CompassHubHandler. When the
     * user is not logged in, a warning is logged and resultCallback is not called. A null item
     * does nothing.
     */
    public void update(CompassItem compassItem, HttpClientResultCallback resultCallback) {
        if(AuthenticationHelper.isAuthenticated() && compassItem != null){
            CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PHOTO_UPLOAD_URL);
            builder.appendEncodedPath(compassItem.getOid());

            handler.doUpdate(builder.toString(), compassItem, resultCallback, false);
        } else if (compassItem != null) {
            CCLogger.warn(TAG, "update", "could not update compass item.  user is not logged in! compassItem=" + compassItem);
        }
    }

}
