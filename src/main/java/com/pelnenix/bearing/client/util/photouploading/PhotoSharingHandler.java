/*
 * Uploads a photo in three chained network stages. It reserves a spot with a POST, uploads the
 * image with the upload form that the reservation returns, then sends the finalize request
 * described by the returned finish form. Each stage starts only from the previous stage's success
 * callback, so an error at any stage ends the chain. Every success and error goes to the optional
 * delegate, tagged with the stage it came from. A null delegate turns off reporting, but the chain
 * still runs.
 */
package com.pelnenix.bearing.client.util.photouploading;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.socialsharing.handlers.ImageUploadHandler;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import org.json.JSONObject;

public class PhotoSharingHandler {
    public static final String TAG = PhotoSharingHandler.class.getSimpleName();

    public void uploadPhoto(String reserveSpotUrl, JSONObject body, final String imagePath, final PhotoSharingCallback delegate) {
        HttpClientResultCallback resultCallback = new HttpClientResultCallback() {

            @Override
            public void didStartRequest() {
            }

            @Override
            public void didFinishRequest(int requesId, HttpHeaders headers, Object results) {
                if (delegate != null) {
                    delegate.didFinishRequest(requesId, headers, results, PhotoSharingCallback.PhotoSharingStage.RESERVE_SPOT);
                }
                // The next stage runs whether or not a delegate exists. The raw reservation result
                // is handed on unparsed.
                uploadPhotoUsingUploadForm(results, imagePath, delegate);
            }

            @Override
            public void didFinishWithError(HubError error) {
                if (delegate != null) {
                    delegate.didFinishWithError(error, PhotoSharingCallback.PhotoSharingStage.RESERVE_SPOT);
                }
            }
        };
        CompassHttpClient.getInstance().post(reserveSpotUrl, body, resultCallback);
    }

    protected void uploadPhotoUsingUploadForm(Object results, String imagePath, final PhotoSharingCallback delegate) {
        // A missing reservation result is reported as a generic error under the UPLOAD_TO_S3
        // stage, because that is the stage that cannot begin.
        if (results == null) {
            CCLogger.error(TAG, "uploadPhoto", "Unable to upload photo, no results");
            sendGenericError(delegate, PhotoSharingCallback.PhotoSharingStage.UPLOAD_TO_S3);
            return;
        }
        try {
            // Because the result is parsed from toString, both a JSONObject and a JSON string
            // work. Both "_upload_form" and "_finish_form" must be present, otherwise
            // getJSONObject throws and the catch below reports the error.
            JSONObject jsonResults = new JSONObject(results.toString());
            JSONObject uploadForm = jsonResults.getJSONObject("_upload_form");
            // The finish form is parsed before the upload starts, so a missing one fails early,
            // before any image is sent.
            final JSONObject finishForm = jsonResults.getJSONObject("_finish_form");
            ImageUploadHandler.upload(uploadForm, imagePath, new HttpClientResultCallback() {
                @Override
                public void didStartRequest() {
                }

                @Override
                public void didFinishRequest(int requesId, HttpHeaders headers, Object results) {
                    if (delegate != null) {
                        delegate.didFinishRequest(requesId, headers, results, PhotoSharingCallback.PhotoSharingStage.UPLOAD_TO_S3);
                    }
                    // A missing target becomes an empty URL through optString, and missing params
                    // become a null body through optJSONObject.
                    String url = finishForm.optString("target");
                    JSONObject body = finishForm.optJSONObject("params");
                    String method = finishForm.optString("method");

                    finalizePhoto(url, body, method, delegate);
                }

                @Override
                public void didFinishWithError(HubError error) {
                    if (delegate != null) {
                        delegate.didFinishWithError(error, PhotoSharingCallback.PhotoSharingStage.UPLOAD_TO_S3);
                    }
                }
            });
        } catch (Exception e) {
            // This also catches any exception thrown synchronously while starting the upload.
            CCLogger.error(TAG, "uploadPhoto", String.format("Exception occurred while uploading photo, message : %s", e.getMessage()), e);
            sendGenericError(delegate, PhotoSharingCallback.PhotoSharingStage.UPLOAD_TO_S3);
        }
    }

    protected void finalizePhoto(String finalizePhotoUrl, JSONObject body, String method, final PhotoSharingCallback delegate) {
        HttpClientResultCallback resultCallback = new HttpClientResultCallback() {
            @Override
            public void didStartRequest() {
            }

            @Override
            public void didFinishRequest(int requestId, HttpHeaders headers, Object results) {
                if (delegate != null) {
                    delegate.didFinishRequest(requestId, headers, results, PhotoSharingCallback.PhotoSharingStage.FINALIZE_PHOTO_UPLOAD);
                }
            }

            @Override
            public void didFinishWithError(HubError error) {
                if (delegate != null) {
                    delegate.didFinishWithError(error, PhotoSharingCallback.PhotoSharingStage.FINALIZE_PHOTO_UPLOAD);
                }
            }
        };

        // The match ignores case, so only "PUT" in any case selects PUT. For example, "put" uses
        // PUT, while "PATCH" or a missing method (an empty string from optString) falls through to
        // POST.
        if (method != null && method.equalsIgnoreCase("PUT")) {
            CompassHttpClient.getInstance().put(finalizePhotoUrl, body, resultCallback);
        } else {
            CompassHttpClient.getInstance().post(finalizePhotoUrl, body, resultCallback);
        }
    }

    /**
     * Does nothing without a delegate. Otherwise it reports a GENERIC_EXCEPTION error for the
     * given stage.
     */
    private void sendGenericError(PhotoSharingCallback delegate, PhotoSharingCallback.PhotoSharingStage stage) {
        if (delegate == null) {
            return;
        }
        HubError error = new HubError();
        error.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
        error.setHubErrorMessage("the result is null when reserving a spot");
        delegate.didFinishWithError(error, stage);
    }
}
