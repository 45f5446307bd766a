/*
 * On a successful response, the background step finds the saved feed item whose oid matches the
 * request's JSON context, sets its flag from the response's "flag" object and saves it. The
 * post-execute step then passes that item to broadcastFeedItemForFlagResult. Errors are ignored.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation

import com.pelnenix.bearing.client.model.FeedItem
import com.pelnenix.bearing.net.httpclient.AsyncDispatchCallback
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import org.json.JSONObject

class FlagResultCallback : AsyncDispatchCallback() {
    /**
     * Carries the item from onBackgroundComplete to onPostExecuteComplete. It stays null when no
     * item matches, and then nothing is broadcast.
     */
    private var item: FeedItem? = null

    override fun onBackgroundComplete(details: HttpRequestDetails, result: JsonHttpResult) {
        val jsonObject = result.json
        val context = details.context<JSONObject>()

        item = FeedItem.findFirstByOid(context?.optString("oid"))
        item?.setFlag(jsonObject?.getJSONObject("flag"))
        item?.save()
    }

    override fun onBackgroundError(details: HttpRequestDetails, errorResult: ErrorHttpResult) {
        // Nothing to do here
    }

    override fun onPostExecuteComplete(details: HttpRequestDetails, result: JsonHttpResult) {
        item?.`object`?.let {
            broadcastFeedItemForFlagResult(item!!)
        }
    }
}
