package com.pelnenix.bearing.client.eventguide.eventextras

import android.content.res.Resources

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.Event

/**
 * The side navigation's row that opens the event guide's home page.
 */
class HomeItemsModel(resources: Resources, event: Event) :
    SingleBadgeableItemModel(
        resources,
        event,
        resources.getString(R.string.side_nav_home),
        R.drawable.icon_home,
        "nx://home"
    )
