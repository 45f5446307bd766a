/*
 * Schedule action that shows only the session's location name, or empty text when it has none,
 * next to a location icon; tapping it runs MapActionViewModelAction for the session.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.Session

class MapActionViewModel(session: Session) : ScheduleActionViewModel {
    override val iconResId = 0
    override val heading = ""
    override val description = ""
    override val actionText = session.locationName ?: ""
    override val actionIcon = R.drawable.ic_location
    override val action: ((View) -> Unit)? = MapActionViewModelAction(session)
}
