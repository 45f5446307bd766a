/*
 * Reads a sponsor's oid, name and logo URL from the cursor's current row once, at construction. On
 * a tap it opens the sponsor's detail page in the organizations table.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.database.Cursor
import android.view.View
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

/**
 * A featured sponsor shown by its logo; tapping it opens the sponsor's detail page
 */
class SponsorViewModel(cursor: Cursor) : GridCellViewModel {
    val oid: String? = cursor.string("oid")
    val name: String = cursor.string("organization_name") ?: ""
    val imageUrl: String = cursor.string("asset_url") ?: ""

    /**
     * Can be changed after construction; columnSpan reads it on every access, while rowSpan stays
     * 1.
     */
    var gridColumnSpan = 1

    override val columnSpan: Int
        get() = gridColumnSpan
    override val rowSpan = 1

    fun onClick(view: View) {
        // Without an oid, the tap does nothing.
        if (oid.isNullOrEmpty()) return

        val url = CompassUriBuilder().apply {
            encodedPath("nx://detail")
            appendQueryParameter("tableName", "organizations")
            appendQueryParameter("oid", oid)
        }.toString()
        view.context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, url))
    }
}
