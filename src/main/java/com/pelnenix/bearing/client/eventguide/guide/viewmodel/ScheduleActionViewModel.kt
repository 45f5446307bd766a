package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View

/**
 * A row under a schedule item of a Guide card: an optional icon, heading and description, and an action button
 */
interface ScheduleActionViewModel {
    val iconResId: Int
    val heading: String?
    val description: String?
    val actionText: String?
    val actionIcon: Int
    val action: ((View) -> Unit)?
}
