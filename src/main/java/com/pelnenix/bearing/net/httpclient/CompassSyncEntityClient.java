package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.net.response.Result;
import com.pelnenix.net.response.ResultException;
import com.pelnenix.util.CCLogger;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Posts a ready-made request entity (e.g. a multipart form with an image) and waits for the answer,
 * for {@link CompassHttpClient#postSynchronousForResult(String, HttpEntity)}.
 */
final class CompassSyncEntityClient {

    private static final String TAG = CompassSyncEntityClient.class.getSimpleName();
    private static final long TIMEOUT_MILLIS = 15000;

    private CompassSyncEntityClient() {
    }

    /**
     * Should not be called on the main thread.
     */
    static CompassHttpResult post(String url, HttpEntity entity) {
        HttpHeaders responseHeaders = new HttpHeaders();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            entity.writeTo(body);
            Header contentType = entity.getContentType();
            MediaType mediaType = contentType != null ? MediaType.parse(contentType.getValue()) : null;

            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(mediaType, body.toByteArray()))
                    .addHeader("User-Agent", WebServiceClientHelper.getInstance().userAgent())
                    .addHeader("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE)
                    .build();

            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            client.setWriteTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            client.setReadTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

            Response response = client.newCall(request).execute();
            for (String name : response.headers().names()) {
                responseHeaders.set(name, response.header(name));
            }
            String content = response.body().string();

            HubError error = null;
            if (!response.isSuccessful()) {
                error = new HubError();
                error.setStatusCode(response.code() == HttpURLConnection.HTTP_NOT_FOUND
                        ? HubError.HubErrorCode.ITEM_NOT_FOUND
                        : HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
                error.setHubErrorMessage(content);
                error.setHeaders(responseHeaders);
            }
            return new CompassHttpResult(parse(content, response.header("Content-Type")), response.code(), error,
                    responseHeaders);
        } catch (IOException e) {
            CCLogger.error(TAG, "post", "Error posting to url = " + url + ". Error message = " + e.getLocalizedMessage(), e);
            HubError error = new HubError();
            error.setStatusCode(e instanceof SocketTimeoutException
                    ? HubError.HubErrorCode.IMAGE_UPLOAD_TIMEOUT
                    : HubError.HubErrorCode.CONNECT_EXCEPTION);
            error.setHubErrorMessage(e.getLocalizedMessage());
            error.setException(e);
            return new CompassHttpResult(null, HttpURLConnection.HTTP_INTERNAL_ERROR, error, responseHeaders);
        }
    }

    // Upload targets (e.g. S3) may answer with an empty body or XML: only a JSON body becomes a Result.
    private static Result parse(String content, String contentType) {
        try {
            return Result.fromContent(content, contentType);
        } catch (ResultException e) {
            return null;
        }
    }
}
