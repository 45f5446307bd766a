/*
 * Talks to the server's messaging endpoints: subscriptions, channel creation, blocking and carbon
 * copies. Each public method builds its URL with CompassUriBuilder, sends the request through the
 * shared CompassHttpClient and waits for the response before returning. Non-200 statuses and JSON
 * payload errors are logged through CCLogger and reported as null or false rather than as an
 * exception. The device id from PreferencesHelper is sent with subscription, channel and block
 * requests, but not with carbon copies.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api

import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.net.NetworkAvailabilityCheck
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.CCLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

class MessagingAPI {
    /**
     * Returns null when there is no network, on any non-200 status, or when the reply is not a
     * JSON result with a body. Only a 200 JSON reply becomes a MessagingSubscriptions.
     */
    fun getSubscriptions(): MessagingSubscriptions? {
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) return null

        val url = buildRequestSubscriptionsUrl()
        // The bracket form is the client's get operator, called with the URL and two null
        // arguments.
        val httpResult = CompassHttpClient.getInstance()[url, null, null].waitForResponse()
        var result: MessagingSubscriptions? = null

        if (httpResult.statusCode != HttpURLConnection.HTTP_OK) {
            CCLogger.error(TAG, "getSubscriptions", "Failed to request subscriptions, status = ${httpResult.statusCode}")
        } else if (httpResult is JsonHttpResult && httpResult.json != null) {
            result = MessagingSubscriptions(httpResult.json)
        } else {
            CCLogger.warn(TAG, "getSubscriptions", "Failed to request subscriptions, result = $httpResult")
        }

        return result
    }

    fun requestChannel(userOids: List<String>): MessagingChannel? {
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) return null

        // A single empty id rejects the whole list before any request is sent. An empty list
        // passes this check and is sent as an empty array.
        if (userOids.any { it.isEmpty() }) {
            CCLogger.error(TAG, "requestChannel", "User oid must not be null or empty")
            return null
        }

        val url = buildRequestChannelUrl()

        try {
            val payload = JSONObject()
            payload.put("user_oids", JSONArray(userOids))
            payload.put("device_id", PreferencesHelper.getDeviceId())
            val httpResult = CompassHttpClient.getInstance().put(url, payload, null).waitForResponse()
            val result: MessagingChannel?

            if (httpResult.statusCode != HttpURLConnection.HTTP_OK) {
                CCLogger.error(TAG, "requestChannel", "Failed to request channel, status = ${httpResult.statusCode}")
                result = null
            } else if (httpResult is JsonHttpResult && httpResult.json != null) {
                result = MessagingChannel(httpResult.json)
            } else if (httpResult is ErrorHttpResult) {
                CCLogger.warn(TAG, "requestChannel", "Failed to request channel, result = $httpResult")
                result = null
            } else {
                result = null
            }

            return result
        } catch (e: JSONException) {
            CCLogger.error(TAG, "requestChannel", "Failed to request channel. Unable to post user oids.", e)
        }

        return null
    }

    /**
     * Sends the on flag as "block", so the same request both blocks and unblocks. Unlike the two
     * methods above, it does not check for a network first.
     */
    fun block(channelOid: String, userOid: String, on: Boolean): Boolean {
        val url = buildBlockUrl()

        try {
            val payload = JSONObject()
            payload.put("channel_oid", channelOid)
            payload.put("user_oid", userOid)
            payload.put("block", on)
            payload.put("device_id", PreferencesHelper.getDeviceId())
            val httpResult = CompassHttpClient.getInstance().put(url, payload, null).waitForResponse()
            var result = true

            // Success needs both a 200 status and a non-error result, so a 200 ErrorHttpResult
            // still returns false.
            if (httpResult.statusCode != HttpURLConnection.HTTP_OK || httpResult is ErrorHttpResult) {
                result = false
                CCLogger.error(TAG, "block", "Failed to block user = $userOid for channelOid = $channelOid, status = ${httpResult.statusCode}")
            }

            return result
        } catch (e: JSONException) {
            CCLogger.error(TAG, "block", "Failed to block user = $userOid for channelOid = $channelOid", e)
        }

        return false
    }

    /**
     * Sent as a POST without a device id. Success is judged by the status code alone.
     */
    fun carbonCopy(
        text: String, senderOid: String, senderName: String, receiverOid: String, receiverName: String,
        sendDate: String
    ): Boolean {
        try {
            val url = buildCarbonCopyUrl()

            val payload = JSONObject()
            payload.put("text", text)
            payload.put("sender_oid", senderOid)
            payload.put("sender_name", senderName)
            payload.put("receiver_oid", receiverOid)
            payload.put("receiver_name", receiverName)
            payload.put("send_date", sendDate)

            val httpResult = CompassHttpClient.getInstance().post(url, payload, null).waitForResponse()
            var result = true
            if (httpResult.statusCode != HttpURLConnection.HTTP_OK) {
                result = false
                CCLogger.error(TAG, "carbonCopy", "Failed to carbon copy message, status = ${httpResult.statusCode}")
            }
            return result
        } catch (e: JSONException) {
            CCLogger.error(TAG, "carbonCopy", "Failed to carbon copy message", e)
        }

        return false
    }

    private fun buildRequestChannelUrl(): String {
        return CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_CHANNELS).toString()
    }

    /**
     * The device id goes into the query string because this URL is used for a GET without a body.
     */
    private fun buildRequestSubscriptionsUrl(): String {
        return CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_SUBSCRIPTIONS)
            .appendQueryParameter("device_id", PreferencesHelper.getDeviceId())
            .toString()
    }

    private fun buildBlockUrl(): String {
        return CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_BLOCK).toString()
    }

    private fun buildCarbonCopyUrl(): String {
        return CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_CARBON_COPY).toString()
    }

    companion object {
        /**
         * The simple class name is used as the tag for every log line in this class.
         */
        private val TAG = MessagingAPI::class.java.simpleName
    }
}
