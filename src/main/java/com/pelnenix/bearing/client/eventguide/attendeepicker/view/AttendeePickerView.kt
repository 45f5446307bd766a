/*
 * Callbacks the attendee picker view model uses to add and remove chips, reload the list and lock
 * or clear search.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.os.IBinder
import android.view.View
import com.pelnenix.bearing.client.model.Attendee

interface AttendeePickerView {
    fun addAttendeeToView(attendee: Attendee?, isRemovable: Boolean)
    fun reloadList()
    fun disableSearchView()
    fun clearSearchView()
    fun removeAttendeeFromView(view: View?)
    val windowToken: IBinder?
}
