package com.pelnenix.bearing.client.model

/**
 * Fills the attendee's empty values from the contact's (a scanned or shared contact of the same person).
 */
fun mergeContact(attendee: Attendee, contact: Contact) {
    val attendeeProperties = attendee.propertyNames()
    for (name in contact.propertyNames()) {
        if (name != "pk" && name in attendeeProperties && attendee.getAsString(name).isNullOrEmpty()) {
            contact.getAsString(name)?.let { attendee.put(name, it) }
        }
    }
}
