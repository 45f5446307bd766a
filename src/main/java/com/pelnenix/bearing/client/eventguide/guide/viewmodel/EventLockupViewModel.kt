package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.widget.ImageView
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.util.loadImage

/**
 * The event's name and icon at the top of the Guide
 */
class EventLockupViewModel(event: Event?) {
    val eventName: String = event?.name ?: ""
    val eventIconUrl: String? = event?.eventDirectoryIconUrl
}

/**
 * Loads the event icon into the view when the event has one
 */
fun loadEventIcon(view: ImageView, url: String?) {
    if (!url.isNullOrEmpty()) {
        loadImage(view, url)
    }
}
