/*
 * Replays cached HTTP requests for one event on a background timer, once right away and then every
 * minute, skipping any run while offline. Entries are rebuilt, sent and waited on in order. Each
 * one that is finished goes to its named callback on the main thread and is then deleted. The
 * first entry whose callback still wants a retry ends the pass, leaving it and later entries for
 * the next run. Only one task and timer exist at a time, held in static fields.
 */
package com.pelnenix.bearing.net.httpclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;

import java.util.Timer;
import java.util.TimerTask;

public class HttpRetryTask extends TimerTask {
    private static final String TAG = HttpRetryTask.class.getSimpleName();

    private static HttpRetryTask retryTask;
    private static Timer retryTimer;

    private Handler callbackHandler;
    private final String eventOid;

    public HttpRetryTask(String eventOid) {
        Handler.Callback callback = message -> {
            CallbackIntention intention = (CallbackIntention) message.obj;
            intention.process();
            return true;
        };

        // The main looper makes callbacks run on the UI thread while the timer thread waits on the
        // network.
        callbackHandler = new Handler(Looper.getMainLooper(), callback);
        this.eventOid = eventOid;
    }

    public static void startRetryTask(String eventOid) {
        // Cancels any earlier timer and task first, so starting for another event replaces the old
        // one. The daemon timer runs the new task at once and then every 60,000 ms.
        if (retryTimer != null) {
            stopRetryTask();
        }

        retryTimer = new Timer(true);
        retryTask = new HttpRetryTask(eventOid);
        retryTimer.schedule(retryTask, 0, 60 * 1000);
    }

    public static void stopRetryTask() {
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    @Override
    public void run() {
        if (!NetworkAvailabilityCheck.isOnline()) {
            return;
        }

        //Pull the entries, and try the same request again.
        Context context = ApplicationDelegate.getContext();
        for (CachedHttpRetry entry : CachedHttpRetry.entries(context, eventOid)) {
            HttpRequest req = CompassHttpClient.recreateRequest(entry);
            // waitForResponse blocks the timer thread, so later entries wait for this one.
            HttpResult result = req.waitForResponse();
            HttpDispatch.Callback callback = HttpDispatch.getCallbackFromName(entry.callbackClassName());

            // The entry is delivered and deleted when the result is not an error, when no callback
            // can be loaded (nothing is delivered then), or when the callback declines a retry.
            // Otherwise the loop stops and the entry is kept.
            if (!(result instanceof ErrorHttpResult) || callback == null || !callback.shouldRetry(req, (ErrorHttpResult) result)) {
                deliverCallback(callback, req, result);

                //Remove the entry that we've dealt with (won't be needing to retry this one then)
                entry.delete(context);
            } else {
                break;
            }
        }
    }

    private void deliverCallback(final HttpDispatch.Callback callback, final HttpRequest initialRequest, final HttpResult result) {
        if (callback != null) {
            Message msg = Message.obtain(callbackHandler, 0, new CallbackIntention(callback, initialRequest, result));
            callbackHandler.sendMessage(msg);
        }
    }

    private static class CallbackIntention {
        private HttpRequest request;
        private HttpDispatch.Callback callback;
        private HttpResult result;

        CallbackIntention(HttpDispatch.Callback callback, HttpRequest request, HttpResult result) {
            this.callback = callback;
            this.request = request;
            this.result = result;
        }

        /**
         * Always passes requestRetried as true. Results that are neither ErrorHttpResult nor
         * JsonHttpResult are dropped, and exceptions from a callback are logged rather than
         * reaching the main looper.
         */
        void process() {
            try {
                if (result instanceof ErrorHttpResult) {
                    callback.onError(request, (ErrorHttpResult) result, true);
                } else if (result instanceof JsonHttpResult) {
                    callback.onComplete(request, (JsonHttpResult) result, true);
                }
            } catch (Exception e) {
                CCLogger.error(TAG, "processCallback", "Crash in network response handler", e);
            }
        }
    }
}
