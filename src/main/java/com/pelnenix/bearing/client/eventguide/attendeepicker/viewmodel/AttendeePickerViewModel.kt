/*
 * Holds the picker's selection state: a fixed array of preset attendees plus a list the user adds
 * to. Together the two stay below ALLOWED_NUM_INVITEES. UI changes are pushed to an
 * AttendeePickerView set by onAttachView and cleared by onDetachView, and while no view is
 * attached the list still changes but nothing is drawn. restoreData should run before restoreViews
 * so that restored selections appear on screen.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.lifecycle.ViewModel

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerView
import com.pelnenix.bearing.client.model.Attendee

class AttendeePickerViewModel(
    private val immutableAttendees: Array<Attendee>,
) : ViewModel() {

    private var view: AttendeePickerView? = null

    var selectedAttendees: ArrayList<Attendee> = ArrayList()
        private set

    /**
     * This is the union of both groups' idents, so an attendee present in both appears once.
     */
    val attendeesIdent: MutableSet<String?>
        get() = (immutableAttendees + selectedAttendees)
            .map { it.ident }
            .toMutableSet()

    fun addAttendee(attendee: Attendee) {
        // Counts both groups. With 2 fixed and 6 selected, 8 < 9 lets the add through, and the
        // check below then sees 9 and shows the limit message at once.
        if (allowMoreInvitees()) {
            selectedAttendees.add(attendee)
            view?.addAttendeeToView(attendee, true)
            view?.clearSearchView()

            if (!allowMoreInvitees()) {
                attendeeLimitReached()
            }
        } else {
            attendeeLimitReached()
        }
    }

    private fun attendeeLimitReached() {
        val imm = ApplicationDelegate.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token is null when no view is attached.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
        Toast.makeText(
            ApplicationDelegate.getContext(),
            R.string.attendee_picker_max_recipients_message,
            Toast.LENGTH_LONG,
        ).show()
        view?.disableSearchView()
    }

    fun removeAttendee(childView: View?, attendee: Attendee?) {
        // Removing a null or absent attendee leaves the list unchanged, but the view is still
        // updated and reloaded.
        selectedAttendees.remove(attendee)
        view?.removeAttendeeFromView(childView)
        view?.reloadList()
    }

    fun onAttachView(view: AttendeePickerView?) {
        this.view = view
    }

    fun onDetachView() {
        this.view = null
    }

    fun restoreData(savedInstanceState: Bundle?) {
        // This replaces the list outright, and a missing bundle or key gives an empty selection.
        selectedAttendees =
            (savedInstanceState?.getParcelableArrayList("selectedAttendees") ?: ArrayList())
    }

    fun restoreViews() {
        view?.let { view ->
            immutableAttendees.forEach {
                // Fixed attendees are added as non-removable, and user selections below are added
                // as removable.
                view.addAttendeeToView(it, false)
            }
            selectedAttendees.forEach {
                view.addAttendeeToView(it, true)
            }
        }
    }

    val attendeeMessagingIds: List<String?>
        get() = selectedAttendees.map { attendee ->
            return@map attendee.messagingId
        }

    private fun allowMoreInvitees(): Boolean {
        return immutableAttendees.size + selectedAttendees.size < ALLOWED_NUM_INVITEES
    }

    companion object {
        const val ALLOWED_NUM_INVITEES: Int = 9
    }

    enum class Type {
        APPOINTMENT,
        MESSAGE
    }
}
