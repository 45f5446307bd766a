package com.pelnenix.bearing.client.eventguide.activityfeed.presentation

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.FeedItem
import com.pelnenix.bearing.client.util.request.Request
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import org.json.JSONObject

/**
 * Flags an activity feed post or share comment as inappropriate, or withdraws the user's flag
 * when the item is already flagged by the user. The server's answer is handled by [FlagResultCallback].
 */
class ActivityFeedFlagRequestHandler() : RequestHandler() {

    private constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun describeContents(): Int = 0

    override fun executeRequest(request: Request?) {
        val flagRequest = request as? ActivityFeedPostOptionRequest ?: return
        val eventOid = Event.getSelectedEventOid() ?: return

        val feedItemObject = flagRequest.feedItem?.`object`
        val flagUrl = feedItemObject?.flagUrl ?: flagRequest.shareComment?.flagUrl
        if (flagUrl.isNullOrEmpty()) {
            return
        }

        val context = JSONObject()
        context.put("oid", flagRequest.feedItem?.oid)

        val client = CompassHttpClient.getInstance()
        val httpRequest = if (flagRequest.flaggableItem.flagIncludesYou) {
            client.delete(flagUrl, null, context)
        } else {
            client.post(flagUrl, null, context)
        }
        httpRequest.retryable(eventOid).dispatch(FlagResultCallback::class.java)
    }

    companion object CREATOR : Parcelable.Creator<ActivityFeedFlagRequestHandler> {
        override fun createFromParcel(parcel: Parcel): ActivityFeedFlagRequestHandler = ActivityFeedFlagRequestHandler(parcel)

        override fun newArray(size: Int): Array<ActivityFeedFlagRequestHandler?> = arrayOfNulls(size)
    }
}

/**
 * Tells the activity feed screens that a feed item changed after the user flagged it.
 */
fun broadcastFeedItemForFlagResult(item: FeedItem) {
    val intent = Intent("com.pelnenix.activityfeed.feedItemChanged")
    intent.putExtra("changedFeedItem", item)
    LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent)
}
