package com.pelnenix.util

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.Event

/**
 * Get column string value, return default empty string in case of null or empty result.
 *
 * @param columnName column string name.
 * @return string value for given column name, an empty string if the column is missing or its value is null.
 */
fun Cursor.getStringValue(columnName: String): String {
    var result = ""

    val index = getColumnIndex(columnName)

    if (index >= 0 && !isNull(index)) {
        result = getString(index)
    }

    return result
}

/**
 * Generate Shared Preference.
 *
 * @receiver Context.
 * @return Shared Preference.
 */
fun Context.getEventSharedPreferences(): SharedPreferences {
    val applicationOid = getString(R.string.cc_application_oid)
    val eventOid = Event.getSelectedEventOid()
    val prefName =
        String.format("pelnenix_app_preferences_app%s_event%s", applicationOid, eventOid)

    return getSharedPreferences(prefName, Context.MODE_PRIVATE)
}
