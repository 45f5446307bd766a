package com.pelnenix.bearing.client.eventguide.eventextras

import android.content.res.Resources
import android.view.View

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.util.AccessibilityUtility

class SwitchEventItemsModel(resources: Resources, event: Event) :
    SingleBadgeableItemModel(
        resources,
        event,
        resources.getString(R.string.settings_menu_back_to_events),
        R.drawable.icon_switch_event,
        "nx://home"
    ) {
    /**
     * isExpanded is ignored, so the double-tap description is the same in both states, and it is
     * read through the application context rather than the constructor's resources.
     */
    override fun setAccessibilityInfo(isExpanded: Boolean, convertView: View) {
        val description = ApplicationDelegate.getContext().getString(R.string.description_switch_event)
        AccessibilityUtility.setDoubleTapContent(convertView, description)
    }
}
