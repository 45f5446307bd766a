package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;

/**
 * Receives the progress and outcome of an asynchronous request of {@link CompassHttpClient}.
 *
 * @param <T> the type of the result (the body as text, or bytes for a file)
 */
public interface HttpClientResultCallback<T> {

    void didStartRequest();

    void didFinishRequest(int statusCode, HttpHeaders headers, T result);

    void didFinishWithError(HubError error);
}
