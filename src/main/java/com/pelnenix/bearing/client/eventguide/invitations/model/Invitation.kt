/*
 * Turns database rows about invitations into Appointment objects and counts the current user's
 * pending invitations for a badge. appointmentsFromCursor walks a cursor row by row, grouping
 * consecutive rows that share an appointment_oid. It copies the appointment columns once per group
 * and collects one requester name per visible row. bindInvitation then builds one Appointment per
 * group, and in doing so empties the shared name list so the next group starts fresh.
 * getProjection exposes "column AS alias" mappings whose aliases match the column names the cursor
 * code reads.
 */
package com.pelnenix.bearing.client.eventguide.invitations.model

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils

import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment
import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.ScheduleItemInvitee
import com.pelnenix.bearing.client.model.SyncDateHelper
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.util.FullName
import com.pelnenix.bearing.client.util.db.DatabaseHelper
import com.pelnenix.bearing.client.util.db.StorageManager

import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

object Invitation {

    @JvmStatic
    fun getBadgeCount(): Int {
        // The two arguments bind in order to the two "?" placeholders in query: the current user's
        // ident, then the PENDING state value.
        val cursor = StorageManager.getInstance().databaseQueryHelper.cursorForRawQuery(query, arrayOf(User.getInstance().ident, ScheduleItemInvitee.State.PENDING.value()))

        // A null cursor counts as zero; use closes the cursor after reading its row count.
        return cursor?.use { it.count } ?: 0
    }

    /**
     * bindInvitation passes the selected event's time zone, so start and end are parsed in that
     * same zone.
     */
    private fun getDate(dateTime: String, tz: TimeZone?): Date = SyncDateHelper.getDate(dateTime, tz)

    @JvmStatic
    fun appointmentsFromCursor(cursor: Cursor?): List<Appointment> {
        // Returning early on an empty cursor also keeps moveToFirst and the do-while from reading
        // a row that does not exist.
        if (cursor == null || cursor.count <= 0) {
            return emptyList()
        }

        val appointments = mutableListOf<Appointment>()
        // Holds the oid of the group being collected; null means no group has started yet.
        var appointmentOid: String? = null

        var appointmentValues = ContentValues()
        // Shared across all rows of one group; namesFromRequesters clears it when the group is
        // bound.
        val requesterNames = mutableListOf<String>()
        val requesterValues = ContentValues()

        val appointmentOidIndex = cursor.getColumnIndex("appointment_oid")
        val requesterVisibleOnListIndex = cursor.getColumnIndex("requester_visible_on_attendee_list")

        // Iterate over cursor to pull out data for appointments and requesters
        cursor.moveToFirst()
        do {
            val currentOid = cursor.getString(appointmentOidIndex)
            val requesterVisibleOnList = cursor.getInt(requesterVisibleOnListIndex) == 1
            // Example: rows with oids A, A, B. Row 1 starts A, row 2 only adds a name, and row 3
            // binds A with both names and starts B. B is bound after the loop. Rows must be
            // adjacent per oid: the order A, B, A yields two A appointments.
            if (currentOid != appointmentOid) {
                // New appointment to go through so we add the last one finished to the listview backing list
                if (appointmentOid != null) {
                    // Build the appointment from the collected values
                    appointments.add(bindInvitation(appointmentValues, requesterNames))
                }

                // Clear contentValues
                appointmentValues = ContentValues()

                // Start copying over the appointment data
                DatabaseHelper.copySparseContents(
                        cursor,
                        appointmentValues,
                        "appointment_oid",
                        "name",
                        "start_datetime",
                        "end_datetime",
                        "location",
                        "invitee_state",
                        "appointment_type",
                        "requester_ident"
                )
                // Appointment columns come only from the first row of each group; later rows in
                // the group add names only.
                appointmentOid = currentOid
            }

            // Reused for every row so a name from the previous row cannot carry over.
            requesterValues.clear()

            // If this user is visible on the attendee list, copy over Requester data
            if (requesterVisibleOnList) {
                // Start copying over the requester name data
                DatabaseHelper.copySparseContents(
                        cursor,
                        requesterValues,
                        "requester_first_name",
                        "requester_last_name",
                        "requester_suffix"
                )
                // Rows whose requester is hidden add no name; if every row is hidden, the joined
                // name is empty.
                requesterNames.add(nameFromContentValues(requesterValues))
            }
        } while (cursor.moveToNext())

        // The last group never reaches the change-of-oid branch, so it is bound here; the count
        // check above guarantees at least one group exists.
        appointments.add(bindInvitation(appointmentValues, requesterNames))
        return appointments
    }

    @JvmStatic
    internal fun bindInvitation(invitationValues: ContentValues, names: MutableList<String>): Appointment {
        // Retrieve the data out of the values
        val name = invitationValues.getAsString("name")
        val startDateString = invitationValues.getAsString("start_datetime")
        val endDateString = invitationValues.getAsString("end_datetime")
        val location = invitationValues.getAsString("location")
        val requesterIdent = invitationValues.getAsString("requester_ident")
        val appointmentType = invitationValues.getAsString("appointment_type")
        // This call also clears names, which is the same list the cursor loop keeps filling.
        val nameString: String = namesFromRequesters(names)

        // Create a requester/attendee for the associated appointment (invitation)
        val requester = AppointmentAttendee.Builder()
                .name(nameString)
                .isSelf(User.getInstance().ident == requesterIdent)
                .build()
        // A single attendee carries every visible requester name, joined into one string.
        val requesters = ArrayList<AppointmentAttendee>()
        requesters.add(requester)
        val state = ScheduleItemInvitee.State.from(invitationValues.getAsString("invitee_state"))

        val eventTimeZone: TimeZone? = Event.getSelectedEventTimeZone()

        return Appointment.Builder(invitationValues.getAsString("appointment_oid"))
                .name(name)
                .location(location)
                .appointmentStartDateTime(getDate(startDateString, eventTimeZone))
                .appointmentEndDateTime(getDate(endDateString, eventTimeZone))
                .appointmentRequesters(requesters)
                .appointmentState(state)
                .appointmentType(appointmentType)
                .build()
    }

    private fun namesFromRequesters(requesters: MutableList<String>): String {
        // Two names give "First Name, Second Name"; an empty list gives an empty string.
        val namesString = TextUtils.join(", ", requesters)

        requesters.clear()

        return namesString
    }

    private fun nameFromContentValues(values: ContentValues): String {
        val firstName = values.getAsString("requester_first_name")
        val lastName = values.getAsString("requester_last_name")
        val suffix = values.getAsString("requester_suffix")
        val nameBuilder = FullName(firstName, lastName, null, suffix)

        return nameBuilder.toString()
    }

    @JvmStatic
    fun getProjection(): Map<String, String> = projection

    private val query: String
        get() {
            // Matches invitations addressed to the bound user in the bound state where that user
            // is not the organizer.
            var base = "select sched.oid AS oid," +
                    "sched.appointment_type AS appointment_type," +
                    "inv.created_at AS sort_date " +
                    "from schedule_item_invitees AS inv " +
                    "join schedule_items AS sched ON inv.schedule_item_oid = sched.oid " +
                    "where inv.ident = ? " +
                    "AND inv.state = ? " +
                    "AND inv.is_organizer = 0"
            val featureAcceptDecline = ApplicationSettings.isFeatureEnabled("appt_integ_accept_decline")
            // With the feature off, external appointments are left out of the badge count.
            if (!featureAcceptDecline) {
                base = "$base AND sched.appointment_type != 'external'"
            }
            return "$base ORDER BY sort_date desc"
        }

    /**
     * Each alias maps to "table.column AS alias", for example "name" to "schedule_items.name AS
     * name"; these aliases are the column names appointmentsFromCursor reads.
     */
    private val projection = sequenceOf(
            "appointment_oid" to "schedule_items.oid",
            "start_datetime" to "schedule_items.start_datetime",
            "end_datetime" to "schedule_items.end_datetime",
            "entity_record_oid" to "schedule_items.entity_record_oid",
            "name" to "schedule_items.name",
            "location" to "schedule_items.location",
            "requester_first_name" to "requester_info.first_name",
            "requester_last_name" to "requester_info.last_name",
            "requester_suffix" to "requester_info.suffix",
            "requester_visible_on_attendee_list" to "requester_info.visible_on_attendee_list",
            "requester_ident" to "requester_info.ident",
            "invitee_ident" to "invitee.ident",
            "invitee_state" to "invitee.state",
            "invitation_created_at" to "invitee.created_at",
            "available_actions" to "schedule_items.available_actions",
            "appointment_type" to "schedule_items.appointment_type"
    ).map { (aliased, actual) -> aliased to "$actual AS $aliased" }.toMap()

}
