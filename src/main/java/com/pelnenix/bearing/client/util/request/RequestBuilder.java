package com.pelnenix.bearing.client.util.request;

import com.pelnenix.bearing.client.util.requesthandler.RequestHandler;

/**
 * Chains request handlers: each handler passes the request on to the handler
 * chained after it. {@link #build()} returns the first handler of the chain.
 */
public class RequestBuilder {

    private RequestHandler first;
    private RequestHandler last;

    public RequestBuilder chainRequest(RequestHandler handler) {
        if (first == null) {
            first = handler;
        } else {
            last.setSuccessorRequest(handler);
        }
        last = handler;
        return this;
    }

    public RequestHandler build() {
        return first;
    }
}
