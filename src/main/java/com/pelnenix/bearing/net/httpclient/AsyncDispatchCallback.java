package com.pelnenix.bearing.net.httpclient;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * A dispatch callback whose work happens in two steps, like an AsyncTask: first off the main
 * thread ({@code onBackground…}), then on the main thread ({@code onPostExecute…}).
 */
public abstract class AsyncDispatchCallback extends HttpDispatch.Callback {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onComplete(final HttpRequestDetails initialRequest, final JsonHttpResult result, boolean requestRetried) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            onBackgroundComplete(initialRequest, result);
            mainHandler.post(() -> onPostExecuteComplete(initialRequest, result));
        });
    }

    @Override
    public void onError(final HttpRequestDetails initialRequest, final ErrorHttpResult result, boolean requestRetried) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            onBackgroundError(initialRequest, result);
            mainHandler.post(() -> onPostExecuteError(initialRequest, result));
        });
    }

    public abstract void onBackgroundComplete(HttpRequestDetails request, JsonHttpResult result);

    public abstract void onBackgroundError(HttpRequestDetails request, ErrorHttpResult result);

    public void onPostExecuteComplete(HttpRequestDetails request, JsonHttpResult result) {
    }

    public void onPostExecuteError(HttpRequestDetails request, ErrorHttpResult result) {
    }
}
