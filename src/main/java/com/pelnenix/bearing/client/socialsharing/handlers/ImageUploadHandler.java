/*
 * Decodes an image file on a background thread, compresses it and posts it as a multipart form to
 * the URL named by the form's "target" field, then reports the outcome to a callback on the main
 * thread. The text fields of the form are copied into the request body, with the image added last.
 * A failure to decode or compress reaches the callback as a plain HubError, while an HTTP error
 * carries the client's own error.
 */
package com.pelnenix.bearing.client.socialsharing.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadHandler {
    static final String TAG = ImageUploadHandler.class.getSimpleName();
    public static void upload(final JSONObject uploadForm, String attachmentPath,
                              final HttpClientResultCallback resultCallback){
        // With a null form or an empty path no task starts, and the callback is never invoked.
        if(uploadForm == null || TextUtils.isEmpty(attachmentPath)){
            return;
        }
        AsyncTask<String, Void, CompassHttpResult> uploadImageTask = new AsyncTask<String, Void, CompassHttpResult>() {
            @Override
            protected CompassHttpResult doInBackground(String... paths) {
                String attachmentPath = paths[0];

                // decodeFile returns null for a missing or undecodable file, and the null result
                // becomes a generic HubError in onPostExecute.
                Bitmap image = BitmapFactory.decodeFile(attachmentPath);
                if(image == null){
                    CCLogger.warn(TAG, "upload", "Unable to decode image: " + attachmentPath);
                    return null;
                }

                CompassHttpResult result = null;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // If compression fails, result stays null and is reported the same way as a decode
                // failure.
                if(compressBitmap(image, outputStream)){
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                    HttpEntity entity = buildFormData(inputStream, uploadForm);
                    // The upload URL comes from the form's target field, which buildFormData
                    // leaves out of the body.
                    result = CompassHttpClient.getInstance().postSynchronousForResult(uploadForm.optString("target"), entity);
                }
                // The compressed bytes have already been copied out, so the bitmap's pixel memory
                // can be released whatever the upload outcome.
                if(!image.isRecycled()){
                    image.recycle();
                }
                return result;
            }

            @Override
            protected void onPostExecute(CompassHttpResult result) {
                // Without a callback the result is simply dropped.
                if(resultCallback == null){
                    return;
                }
                if(result == null){
                    // the image could not be read or compressed
                    resultCallback.didFinishWithError(new HubError());
                } else if(result.isError()){
                    resultCallback.didFinishWithError(result.getError());
                } else {
                    resultCallback.didFinishRequest(result.getStatusCode(), result.getHeaders(), result.getResult());
                }
            }

            // every form field except the target becomes a text part, followed by the image itself
            private HttpEntity buildFormData(ByteArrayInputStream image, JSONObject form) {
                MultipartEntityBuilder formData = MultipartEntityBuilder.create();

                JSONArray keys = form.names();
                if (keys != null) {
                    for (int i = 0; i < keys.length(); i++) {
                        try {
                            String key = keys.get(i).toString();
                            Object value = form.get(key);
                            // The check uses contains, so any key with "target" anywhere in its
                            // name is left out, for example a key named "target_url" as well as
                            // "target".
                            if (!key.contains("target")) {
                                formData.addTextBody(key, value.toString());
                            }
                        } catch (JSONException|NoSuchMethodError e) {
                            CCLogger.warn(TAG, "buildFormData", "Error getting values from form: " + e.getMessage());
                        }
                    }
                }

                formData.addBinaryBody("file", image, ContentType.IMAGE_JPEG, "image.png");
                return formData.build();
            }
        };
        // The shared thread pool lets uploads run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        AsyncTaskInstrumentation.executeOnExecutor(uploadImageTask, executor, attachmentPath);
    }

    /**
     * getByteCount is the decoded pixel size, so 1048576 bytes is 1 MiB of pixels. A 1024×1024
     * ARGB_8888 bitmap is 4 MiB and goes to JPEG at quality 70. A 500×500 one is 1,000,000 bytes
     * and stays lossless PNG. The method returns compress's success flag.
     */
    static boolean compressBitmap(Bitmap bitmap, ByteArrayOutputStream outputStream) {
        return bitmap.getByteCount() > 1048576
                ? bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
                : bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
    }
}
