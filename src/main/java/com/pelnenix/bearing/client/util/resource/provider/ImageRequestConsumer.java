/*
 * Runs on the looper given to its constructor and turns each incoming ImageMessage into a
 * LoadableRequest on an unbounded queue. Every enqueue calls next, which takes one request,
 * creates a temporary file beside the asset path and starts an asynchronous fetch of the asset
 * URL. The HTTP callbacks save the data to the asset path, post a ResultMessage or a RequestStatus
 * to the callback handler, remove the request from activeDownloads and call next again.
 * activeDownloads is a synchronized set that lets enqueueRequest skip requests already in flight.
 */
package com.pelnenix.bearing.client.util.resource.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handler that consumes Loadable requests and downloads their assets.
 */
class ImageRequestConsumer extends Handler {

    private static final String TAG = ImageRequestConsumer.class.getSimpleName();

    private final boolean DEBUG = false;

    /**
     * number of active download requests.
     */
    private AtomicInteger runningTasks = new AtomicInteger();

    /**
     * ImageRequests that are actively getting downloaded.
     */
    private final Set<LoadableRequest> activeDownloads = Collections.synchronizedSet(new HashSet<LoadableRequest>());

    /**
     * The queue of images that need to be downloaded.
     */
    private final BlockingQueue<LoadableRequest> queue = new LinkedBlockingQueue<LoadableRequest>();

    /**
     * Handler in which to send the result to UI thread.
     */
    private Handler callbackHandler;

    public ImageRequestConsumer(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj must be an ImageMessage; any other object throws ClassCastException here.
        ImageMessage imageMessage = (ImageMessage) msg.obj;
        this.enqueueRequest(imageMessage.loadable, imageMessage.processor, imageMessage.inflateBitmap);
    }

    /**
     * Enqueue an image to be downloaded
     */
    protected void enqueueRequest(ILoadable loadable, IDrawableProcessor processor, boolean inflateBitmap) {

        boolean isActive = false;
        // Iterating a Collections.synchronizedSet requires holding its lock, so the loop
        // synchronizes on the set itself.
        synchronized (this.activeDownloads) {
            for (LoadableRequest request : activeDownloads) {
                // A request counts as a duplicate only when both the URL and the inflate flag
                // match. The same URL with a different inflate flag is still queued.
                if (request.getLoadable().getAssetUrl().equals(loadable.getAssetUrl()) && request.isInflateBitmap() == inflateBitmap) {
                    isActive = true;
                    break;
                }
            }
        }
        if (!isActive) {
            LoadableRequest request = new LoadableRequest(loadable, processor);
            request.setInflateBitmap(inflateBitmap);
            if (!this.queue.add(request)) {
                // log that we could not add to queue
                CCLogger.error(TAG, "enqueueRequest: failed to enqueue request for some reason.");

                // When queuing fails, the loadable is told the load finished unsuccessfully, and
                // the callback handler receives nothing.
                if (loadable != null) {
                    loadable.didFinishLoad(false);
                }
            }
        }

        // next runs even when the request was skipped as a duplicate, so every message gives the
        // queue a chance to advance.
        next();
    }

    /**
     * Get the next image in the queue to download
     */
    private void next() {
        if (this.runningTasks.incrementAndGet() >= 1) {
            this.runningTasks.decrementAndGet();
        }

        final LoadableRequest request;
        try {
            // Checking isEmpty first keeps take from blocking this handler's thread while it waits
            // for work.
            if (this.queue.isEmpty()) {
                return;
            }
            request = this.queue.take();
        } catch (InterruptedException e) {
            CCLogger.warn(TAG, "next", "queue interrupted!");
            return;
        }

        final ILoadable loadable = request.getLoadable();
        // A request with a null loadable leaves the queue without any message being sent.
        if (loadable == null)
            return;
        // Example: "/x/icon.png" gives "/x/icon.png.tmp". Its parent is the directory the saved
        // asset will also need.
        final String temp = getTempPathForFile(loadable.getAssetPath());
        File tempFile = new File(temp);

        // tries to get the parent (/lobby/lobby_id/and/icons/)
        if (tempFile.getParentFile() == null) {
            // A path with no parent directory ends processing here. The request is dropped without
            // a callback or a message to the UI.
            CCLogger.error(TAG, "next", String.format("failed to get local file. File will not be dowloaded. loadable=%s, temp=%s", loadable, temp));
            return;
        }

        // creates directories if they do not exist
        tempFile.getParentFile().mkdirs();
        try {
            // createNewFile returns false when the file already exists, so only an IOException
            // stops the download.
            tempFile.createNewFile();
        } catch (IOException e1) {
            CCLogger.error(TAG, "next", "failed to create temp file.  File will not be downloaded. loadable=" + loadable);
            loadable.didFinishLoad(false);
            clear(request);
            return;
        }
        final String assetUrl = loadable.getAssetUrl();

        // The request joins activeDownloads only once didStartRequest fires, so a duplicate that
        // arrives before that point is not filtered.
        CompassHttpClient.getInstance().getFileAsync(assetUrl, null, new HttpClientResultCallback<byte[]>() {

            /**
             * when the request starts the request is added to the active downloads
             */
            public void didStartRequest() {
                activeDownloads.add(request);
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, byte[] data) {
                // Existence is checked at the asset path, not at the temp path, and an existing
                // file is left untouched.
                boolean fileExists = new File(loadable.getAssetPath()).exists();
                try {
                    // If saveDataToFile throws, the exception is swallowed and no success message
                    // is sent, but the cleanup below still runs.
                    if (!fileExists && FilesystemUtil.saveDataToFile(data, loadable.getAssetPath()) == null) {
                        sendSuccessMessageToUi(request);
                    } else {
                        // reported as loaded even when saving was skipped or failed
                        sendSuccessMessageToUi(request);
                    }

                } catch (Exception e) {
                }

                // The request is removed and the counter lowered before next runs, so the
                // following request starts from a settled state.
                clear(request);
                runningTasks.decrementAndGet();
                next();
            }

            @Override
            public void didFinishWithError(HubError error) {
                if ("Forbidden".equals(error.getMessage())) {
                    CCLogger.error(TAG, "next", String.format("FileAsyncHttpResponseHandler.onFailure: Error [e=%s, assetUrl = %s]. Error message = %s]", error, assetUrl, error.getHubErrorMessage()));
                } else {
                    CCLogger.error(TAG, "next", String.format("FileAsyncHttpResponseHandler.onFailure: Error [e=%s,  assetUrl = %s]. Error message = %s]", error, assetUrl, error.getHubErrorMessage()));
                }

                // On error the UI receives a RequestStatus of "fail" instead of a ResultMessage,
                // and the queue still advances.
                runningTasks.decrementAndGet();
                sendRequestFailToUi(request);
                clear(request);
                next();
            }

        });

    }

    /**
     * Sends success message to the Main loop.
     *
     * @param request original request
     */
    private void sendSuccessMessageToUi(LoadableRequest request) {
        // sends success message
        ResultMessage resultMessage = new ResultMessage();

        if (request.isInflateBitmap()) {
            // The bitmap is decoded from the saved local file before posting, so the UI thread
            // receives it ready to use.
            resultMessage.bitmap = new LocalLoadableProvider().bitmapFromLoadable(request.getLoadable(), true);
        } else {
            resultMessage.bitmapExpected = false;
        }
        resultMessage.request = request;

        Message msg = Message.obtain();
        msg.obj = resultMessage;

        // Without a callback handler the result is dropped, so setCallbackHandler has to be called
        // before downloads complete.
        if (this.callbackHandler != null) {
            this.callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Report that a request failed.
     *
     * @param request original request
     */
    private void sendRequestFailToUi(LoadableRequest request) {
        RequestStatus status = new RequestStatus();
        status.request = request;
        status.status = "fail";

        Message msg = Message.obtain();
        msg.obj = status;

        if (this.callbackHandler != null) {
            // As with success, a failure is not reported when no callback handler is set.
            this.callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Returns the temporary path for the given local path.
     */
    private String getTempPathForFile(String localPath) {
        return localPath + ".tmp";
    }

    /**
     * removes the request from the active downloads.
     *
     * @param request to remove
     */
    public boolean clear(LoadableRequest request) {
        // Returns false when the request was not in the set, for example when its download never
        // started.
        return activeDownloads.remove(request);
    }

    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }
}
