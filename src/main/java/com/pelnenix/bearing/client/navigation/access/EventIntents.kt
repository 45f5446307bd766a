package com.pelnenix.bearing.client.navigation.access

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.pelnenix.bearing.client.eventdirectory.controller.EventDownloadingActivity
import com.pelnenix.bearing.client.eventdirectory.controller.EventOpeningActivity
import com.pelnenix.bearing.client.model.LightWeightEvent
import com.pelnenix.util.analytics.TrackedParameterContext

/**
 * The intent that downloads an event and then opens it.
 *
 * @param shortCode the search term the event was found with (kept for the caller; the download
 *                  itself is addressed by the event's directory url)
 * @param directoryInfoUrl where the event's download information is, or empty for the one the
 *                  directory gave with the event
 */
fun downloadEventIntent(
    context: Context?,
    event: LightWeightEvent,
    shortCode: String?,
    directoryInfoUrl: String?,
    metricContext: TrackedParameterContext
): Intent {
    val url = if (TextUtils.isEmpty(directoryInfoUrl)) event.directoryInfoUrl else directoryInfoUrl
    return EventDownloadingActivity.buildEventDownloadingIntent(context, event.oid, url, event, metricContext)
}

/**
 * The intent that opens a downloaded event.
 */
fun openEventIntent(context: Context?, event: LightWeightEvent, eventSecret: String?): Intent =
    EventOpeningActivity.buildEventOpeningIntent(context, event.oid, event.name, eventSecret)
