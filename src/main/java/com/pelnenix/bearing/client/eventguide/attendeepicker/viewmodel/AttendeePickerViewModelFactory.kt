package com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelnenix.bearing.client.model.Attendee

/**
 * Creates the attendee picker's view model with the attendees that are already chosen and cannot be removed.
 */
class AttendeePickerViewModelFactory(private val immutableAttendees: Array<Attendee>) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AttendeePickerViewModel::class.java)) {
            return AttendeePickerViewModel(immutableAttendees) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
    }
}
