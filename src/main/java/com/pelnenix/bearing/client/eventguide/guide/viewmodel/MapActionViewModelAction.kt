/*
 * Opens, as a view's click action, the detail page of the session's location in the locations
 * table. Being a (View) -> Unit, an instance can be set wherever an action function is expected.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

/**
 * Opens the detail page of the session's location, which shows it on its map
 */
class MapActionViewModelAction(private val session: Session) : (View) -> Unit {

    override fun invoke(view: View) {
        val locationOid = session.locationOid
        // A session without a location oid makes the tap do nothing.
        if (locationOid.isNullOrEmpty()) return

        val url = CompassUriBuilder().apply {
            encodedPath("nx://detail")
            appendQueryParameter("tableName", "locations")
            appendQueryParameter("oid", locationOid)
        }.toString()
        view.context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, url))
    }
}
