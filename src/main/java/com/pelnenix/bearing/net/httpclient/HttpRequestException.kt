/*
 * Failure carrying request and error in its message, with the error's exception as cause.
 */
package com.pelnenix.bearing.net.httpclient

class HttpRequestException(
    private val request: HttpRequest,
    private val error: ErrorHttpResult
) : Exception("Error $error for request $request", error.error?.exception)
