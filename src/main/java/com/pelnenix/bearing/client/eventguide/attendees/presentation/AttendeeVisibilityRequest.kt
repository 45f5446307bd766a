/*
 * Sends a PATCH that sets the current user's attendee-list visibility for one event, then mirrors
 * the server's answer into the local event database. The request builds a profile JSON body, waits
 * for the response off the caller's context, re-syncs the user, updates the matching Attendee row
 * and notifies observers of the event's attendees URI. The optional callback hears start before
 * launch and success or failure afterwards.
 */
package com.pelnenix.bearing.client.eventguide.attendees.presentation

import android.text.TextUtils
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.sync.UserSync
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.util.db.DBContext
import com.pelnenix.bearing.client.util.db.EventContentProvider
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.util.coroutines.work
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AttendeeVisibilityRequest(val eventOid: String, val callback: IAttendeeVisibilityCallback?) {

    fun toggleShowOnAttendeeList(show: Boolean, coroutineScope: CoroutineScope) {
        // An empty eventOid returns before onRequestStart, so the callback receives no calls at
        // all.
        if (TextUtils.isEmpty(eventOid)) {
            return
        }

        callback?.onRequestStart()

        coroutineScope.launch {
            // Evaluates to null when the response is not a JsonHttpResult, which later selects
            // onRequestFailed.
            val jsonResult: JsonHttpResult? = withContext(Dispatchers.IO) {
                val userUrl: String = attendeeVisibilityUrl.toString()

                val jsonObject = JSONObject().apply {
                    put("profile", JSONObject().apply {
                        put("visible", show)
                    })
                }

                (CompassHttpClient.getInstance()
                        .patch(userUrl, jsonObject, null)
                        .waitForResponse() as? JsonHttpResult)?.also { jsonResult ->
                    // Get updated user
                    UserSync().sync()
                    // The attendee is matched by the ident the server returns, looked up only in
                    // this event's database.
                    jsonResult.json?.optJSONObject("profile")?.also { profileJson ->
                        val ident: String = profileJson.optString("ident")
                        val attendee = Attendee.findFirstByField(Attendee::class.java, "ident", ident, DBContext.EventDb(eventOid)) as Attendee?
                        attendee?.apply {
                            // A response without "visible" stores true.
                            isVisibleOnAttendeeList = profileJson.optBoolean("visible", true)
                            save()
                            ApplicationDelegate.getContext().contentResolver.apply {
                                // Observers of the event's attendees URI re-read their data after
                                // the save.
                                notifyChange(EventContentProvider.buildEntityUri(eventOid, "attendees").build(), null)
                            }
                        }
                    }
                }
            }

            // Runs after the IO block returns, in the launching scope's context; any JSON result
            // counts as success, whether or not a profile or attendee was found.
            callback?.apply {
                if (jsonResult != null) onRequestSucceeded() else onRequestFailed()
            }
        }
    }

    /**
     * Builds a fresh builder on each access.
     */
    val attendeeVisibilityUrl: CompassUriBuilder
        get() = CompassUriBuilder(CompassUriBuilder.UrlType.V3_ATTENDEE_VISIBILITY)

    companion object {
        private val TAG : String = AttendeeVisibilityRequest::class.java.simpleName

        /**
         * Makes the attendee visible in the attendee list of the given event
         */
        @JvmStatic
        fun makeAttendeeVisibleInList(eventoid: String, callback: IAttendeeVisibilityCallback?) {
            work("make attendee visible in list") {
                // The scope from work is passed as this, so the request runs inside that job.
                AttendeeVisibilityRequest(eventoid, callback).toggleShowOnAttendeeList(true, this)
            }
        }
    }

    interface IAttendeeVisibilityCallback {
        fun onRequestFailed()
        fun onRequestStart()
        fun onRequestSucceeded()
    }
}
