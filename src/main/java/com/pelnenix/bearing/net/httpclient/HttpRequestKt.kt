/*
 * Wraps an HttpRequest as a Flow that waits for the response when collected.
 */
@file:JvmName("HttpRequestKt")

package com.pelnenix.bearing.net.httpclient

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.json.JSONObject

fun HttpRequest.asFlow(): Flow<JSONObject> = flow {
    val result = waitForResponse()
    // A JSON result with null json completes without emitting.
    when (result) {
        is JsonHttpResult -> result.json?.let { emit(it) }
        is ErrorHttpResult -> throw HttpRequestException(this@asFlow, result)
    }
}
