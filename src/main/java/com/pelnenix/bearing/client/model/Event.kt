package com.pelnenix.bearing.client.model

import com.pelnenix.bearing.client.global.helper.PreferencesHelper

/**
 * A boolean preference the user set for this event (kept per event in the preferences).
 */
fun Event.getBooleanPreference(key: String): Boolean = PreferencesHelper.getBooleanPreferenceForEvent(oid, key)

fun Event.setBooleanPreference(key: String, value: Boolean) = PreferencesHelper.setBooleanPreferenceForEvent(oid, key, value)

/**
 * Whether the event's appointments are those of the core (registration) system: appointment mode "external".
 */
fun useCoreAppointments(event: Event?): Boolean = "external".equals(event?.appointmentMode, ignoreCase = true)
