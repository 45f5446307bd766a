/*
 * Refreshes the currently selected event from the server as a sync task. sync picks one of three
 * paths. With no selected event, it sends the done message at once. A preview event needs the
 * user's preview permission and the app access token. Any other event uses the public fetch. Both
 * fetch paths build the same timeline URL and pass it to updateEvent. updateEvent runs the request
 * inside work, stores the returned event and hidden-events flag, notifies observers, and then
 * sends the done message to the replyTo saved by sync.
 */
package com.pelnenix.bearing.client.eventguide.sync.eventsync

import android.os.Messenger
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.AppSetting
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.OpenedEvent
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.util.db.AppContentProvider
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.work
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException

/**
 * The AtomicBoolean comes from the caller, so setting it through interrupt() or through any other
 * holder makes checkInterrupt throw.
 */
class EventSync(private val interrupt: AtomicBoolean) : ISyncTask {

    companion object {
        private val TAG: String = EventSync::class.java.simpleName
    }

    /**
     * Kept in a field because updateEvent's work block reads it when sending the done message;
     * each sync call overwrites it.
     */
    private var replyTo: Messenger? = null

    override fun sync() {
        sync(null)
    }

    override fun sync(replyTo: Messenger?) {
        this.replyTo = replyTo

        val event = Event.getSelectedEvent()

        if (event == null) {
            SyncTaskHelper.sendDoneMessage(this, replyTo)
        } else if (event.isPreview()) {
            syncPreviewEvent(event)
        } else {
            syncEvent(event)
        }

        // Throws InterruptedException if the shared flag is set, after the chosen path has been
        // started.
        checkInterrupt()
    }

    override fun interrupt() {
        interrupt.set(true)
    }

    /**
     * Yields the event fetch URL with the event's oid as a path segment and timeframe=timeline.
     */
    private fun getEventSyncUrlBuilder(event: Event): CompassUriBuilder {
        return CompassUriBuilder(CompassUriBuilder.UrlType.V3_EVENT_FETCH_URL)
            .appendPath(event.getOid())
            .appendQueryParameter("timeframe", "timeline")
    }

    private fun syncPreviewEvent(event: Event) {
        val canPreviewEvent = User.getInstance().canPreviewEvents()

        if (!canPreviewEvent) {
            SyncTaskHelper.sendDoneMessage(this, this.replyTo) // Can't make this query because the user can't preview the curent event
            return
        }

        val url = getEventSyncUrlBuilder(event)
            .appendQueryParameter("preview", "preview")
            .toString()

        // Preview fetches add preview=preview, send the app access token, and store the flag under
        // the preview-specific setting key.
        updateEvent(url, "has_hidden_events_in_preview", User.getInstance().getAppAccessTokenInfo()?.accessToken)
    }

    private fun syncEvent(event: Event) {
        val url = getEventSyncUrlBuilder(event).toString()

        updateEvent(url, "has_hidden_events_in_public")
    }

    private fun updateEvent(url: String, appSettingKey: String, alternateAccessToken: String? = null) {
        work("updateEvent") {
            val httpRequest = CompassHttpClient.getInstance().get(url, null, null)
            // The Access-Token header is only added when a token is given; the public path passes
            // none.
            alternateAccessToken?.let { token -> httpRequest.headers()?.put("Access-Token", token) }
            val result = httpRequest.waitForResponse()

            (result as? JsonHttpResult)?.let {
                try {
                    val eventJson = it.json?.getJSONObject("event")
                    // The raw event JSON is saved before parsing, so it is stored even if
                    // updateSelectedEvent later returns false.
                    OpenedEvent(eventJson).save()

                    val event = Event.fromJSON(eventJson)
                    event.setUpdatedBy("S")

                    AppSetting.saveSettingValueForName(it.json?.optString("has_hidden_events"), appSettingKey)

                    // The event is saved and observers of its content URI notified only when
                    // updateSelectedEvent returns true.
                    if (Event.updateSelectedEvent(event)) {
                        event.save()

                        val uri = AppContentProvider.getEventUri(event)
                        val resolver = ApplicationDelegate.getContext().contentResolver
                        resolver.notifyChange(uri, null)
                    }
                } catch (exception: JSONException) {
                    CCLogger.error(
                        TAG,
                        "updateEvent",
                        "Error converting json to event object - $it",
                        exception
                    )
                }
            } ?: run {
                (result as? ErrorHttpResult)?.let {
                    CCLogger.error(
                        TAG,
                        "updateEvent",
                        "Authentication failure updating headers for access token",
                        it.error?.exception
                    )
                }
            }

            // Sent after every outcome of the request, so the receiver always learns the task
            // finished.
            SyncTaskHelper.sendDoneMessage(this@EventSync, this@EventSync.replyTo)
        }
    }



    fun checkInterrupt() {
        if (interrupt.get())
            throw InterruptedException()
    }
}
