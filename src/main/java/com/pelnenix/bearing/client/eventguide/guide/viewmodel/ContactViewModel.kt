/*
 * Copies a Contact's fields into the inherited person fields, replacing each null text value with
 * an empty string.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import com.pelnenix.bearing.client.model.Contact

class ContactViewModel(contact: Contact) : PersonViewModel() {
    init {
        oid = contact.oid
        setTableName("contacts")
        imageUrl = contact.avatarUrl ?: ""
        firstName = contact.firstName ?: ""
        lastName = contact.lastName ?: ""
        displayName = "$firstName $lastName"
        title = contact.jobTitle ?: ""
        organization = contact.organizationName ?: ""
        // Empty parts are dropped before joining, so a contact with only an organization gets just
        // that name, with no stray comma.
        description = listOf(title, organization).filter { it.isNotEmpty() }.joinToString(", ")
    }
}
