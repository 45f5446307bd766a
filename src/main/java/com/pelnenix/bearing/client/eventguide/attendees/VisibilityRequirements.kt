package com.pelnenix.bearing.client.eventguide.attendees

import com.pelnenix.bearing.client.util.request.AttendeeVisibilityActionRequest
import com.pelnenix.bearing.client.util.request.Request
import com.pelnenix.bearing.client.util.request.RequestBuilder
import com.pelnenix.bearing.client.util.requesthandler.PromptVisibleRequestHandler
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler
import com.pelnenix.bearing.client.util.requesthandler.RequireVisibleRequestHandler

/**
 * Builds a request chain of three handlers and runs it on a visibility action request made from
 * the given action and item oid. Two of the handlers are given the event oid.
 */
object VisibilityRequirements {

    @JvmStatic
    fun handleCheckAttendeeVisibility(
        eventOid: String,
        action: String,
        itemOid: String?,
    ) {
        val builder =
            RequestBuilder()

        val initialRequest: Request = AttendeeVisibilityActionRequest(action, itemOid)
        // The handlers are chained in this order: require visible, prompt visible, then
        // hidden-attendee options.
        builder.chainRequest(RequireVisibleRequestHandler(eventOid)).chainRequest(
            PromptVisibleRequestHandler(),
        ).chainRequest(HiddenAttendeeOptionsRequestHandler(eventOid))

        val chain: RequestHandler =
            builder.build()
        // The initial request enters the chain's first handler.
        chain.executeRequest(initialRequest)
    }
}
