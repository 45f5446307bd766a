package com.pelnenix.bearing.client.eventdirectory.event

import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRemovalTask
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.LightWeightEvent
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.model.User
import com.pelnenix.util.coroutines.Dispatchers

import kotlinx.coroutines.withContext

/**
 * Opens a tapped event of the list: a downloaded event is opened with the secret stored for it;
 * an event not on the device yet is downloaded, unless it requires a login the user has not done,
 * in which case the secure login prompt is shown.
 *
 * @param query the search term that found the event, if any
 */
suspend fun BaseEventListFragment.openEventTask(
    listener: BaseEventListFragment.EventActionListener,
    event: LightWeightEvent,
    query: String?,
    isDownloaded: Boolean
) {
    if (isDownloaded) {
        val eventSecret = withContext(Dispatchers.IO) {
            SyncObject.findFirstByOid(Event::class.java, event.oid)?.eventSecret
        }
        if (isAdded) {
            listener.startOpenEventIntent(event, eventSecret ?: "")
        }
    } else if (event.isLoginRequired && !AuthenticationHelper.isAuthenticated()
        && !User.getInstance().isAuthenticatedInEvent(event.oid)) {
        showSecureLoginPrompt(event)
    } else if (isAdded) {
        listener.startDownloadEventIntent(event, query ?: "")
    }
}

/**
 * Removes a downloaded event from the device: its files, database and stored secret.
 */
suspend fun deleteEvent(event: LightWeightEvent) {
    withContext(Dispatchers.IO) {
        EventRemovalTask(event.oid).removeEvent()
    }
}
