package com.pelnenix.bearing.client.util.resource.provider;

/**
 * The state of a download ("start" or "fail"), sent to the UI thread.
 */
class RequestStatus {
    LoadableRequest request;
    String status;
}
