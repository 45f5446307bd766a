/*
 * Fills a person row from the current row of a featured-speakers cursor, with empty text for
 * missing or null columns.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.database.Cursor

/**
 * A featured speaker, read from a row of the featured speakers query
 */
class SpeakerViewModel(cursor: Cursor) : PersonViewModel() {
    init {
        oid = cursor.string("speaker_oid")
        setTableName("people")
        imageUrl = cursor.string("speaker_asset_url") ?: ""
        firstName = cursor.string("speaker_first_name") ?: ""
        lastName = cursor.string("speaker_last_name") ?: ""
        // Without a display name it joins the names, so an empty last name leaves a trailing
        // space.
        displayName = cursor.string("speaker_display_name") ?: "$firstName $lastName"
        title = cursor.string("speaker_title") ?: ""
        organization = cursor.string("speaker_organization_name") ?: ""
        // Title and organization are set above, so "CTO" and "" give "CTO".
        description = listOf(title, organization).filter { it.isNotEmpty() }.joinToString(", ")
    }
}

/**
 * Returns null for a column the cursor lacks (index -1) or a NULL value, so callers can default
 * with ?:.
 */
internal fun Cursor.string(column: String): String? {
    val index = getColumnIndex(column)
    return if (index >= 0 && !isNull(index)) getString(index) else null
}
