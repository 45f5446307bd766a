package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.database.Cursor
import android.view.View
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.util.date.DateUtility
import java.util.Date

/**
 * A session or schedule item shown on a Guide card: its name, and below it its time and location.
 * Tapping it opens the item's detail page.
 */
open class ScheduleViewModel protected constructor() {

    /**
     * Whether the location is shown under the title
     */
    enum class LocationDisplayMode {
        SHOW,
        // only when the card shows no map action for it (the session has no location to map)
        SHOW_IF_NO_MAP,
        NONE
    }

    open var title: String = ""
        protected set
    open var subText: String = ""
        protected set

    var session: Session? = null
        protected set
    var startTime: Date? = null
        protected set
    var endTime: Date? = null
        protected set

    private var tableName: String = "activities"
    private var oid: String? = null

    /**
     * Reads a row of the activity tracks or my schedule lists.
     *
     * @param showTime whether the start and end times are shown under the title
     */
    constructor(contentCursor: Cursor,
                showTime: Boolean = true,
                showLocationDisplayMode: LocationDisplayMode = LocationDisplayMode.SHOW) : this() {
        val activityOid = contentCursor.string("activity_oid")
        session = if (activityOid.isNullOrEmpty()) null else SyncObject.findFirstByOid(Session::class.java, activityOid)
        if (session != null) {
            oid = activityOid
        } else {
            tableName = "schedule_items"
            oid = contentCursor.string("schedule_item_oid") ?: contentCursor.string("oid")
        }

        title = contentCursor.string("name") ?: ""
        val timeZone = Event.getSelectedEventTimeZone()
        startTime = contentCursor.string("start_datetime")?.let { DateUtility.stringToDate(it, timeZone, *DateUtility.DATE_PARSE_PATTERNS) }
        endTime = contentCursor.string("end_datetime")?.let { DateUtility.stringToDate(it, timeZone, *DateUtility.DATE_PARSE_PATTERNS) }

        val lines = mutableListOf<String>()
        if (showTime) {
            lines.add(DateUtility.formatDisplayableStartAndEndTime(startTime, endTime))
        }
        val location = contentCursor.string("location_name") ?: ""
        val showLocation = when (showLocationDisplayMode) {
            LocationDisplayMode.SHOW -> true
            LocationDisplayMode.SHOW_IF_NO_MAP -> contentCursor.string("location_oid").isNullOrEmpty()
            LocationDisplayMode.NONE -> false
        }
        if (showLocation && location.isNotEmpty()) {
            lines.add(location)
        }
        subText = lines.joinToString(" | ")
    }

    open fun onClick(view: View) {
        val itemOid = oid
        if (itemOid.isNullOrEmpty()) return

        val url = CompassUriBuilder().apply {
            encodedPath("nx://detail")
            appendQueryParameter("tableName", tableName)
            appendQueryParameter("oid", itemOid)
        }.toString()
        view.context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, url))
    }
}
