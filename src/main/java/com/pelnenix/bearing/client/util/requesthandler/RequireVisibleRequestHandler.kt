/*
 * Serves as one step in a chain of request handlers: a visibility request succeeds at once when
 * the user is visible on the event's attendee list, or when group chat is off and the request is
 * one of three messaging types; anything else passes to the next handler. The event id is written
 * to a Parcel before the base state and read back in that order.
 */
package com.pelnenix.bearing.client.util.requesthandler

import android.os.Parcel
import android.os.Parcelable

import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.util.request.AttendeeVisibilityActionRequest
import com.pelnenix.bearing.client.util.request.Request

class RequireVisibleRequestHandler(private val eventOid: String) : RequestHandler()  {

    override fun executeRequest(request: Request?) {
        // Requests of any other type stop here and never reach later handlers.
        if (request !is AttendeeVisibilityActionRequest) {
            return
        }

        if(User.getInstance().isVisibleOnAttendeeList(eventOid)) {
            request.onRequestSucceeded()
        } else if (!ApplicationSettings.isFeatureEnabled("group_chat") &&
                (request.type == "com.pelnenix.visibilitySendMessage" ||
                 request.type == "com.pelnenix.visibilityComposeMessage" ||
                 request.type == "com.pelnenix.visibilityEnableTextBox")) {
            request.onRequestSucceeded()
        } else {
            runNextRequestHandler(request)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(eventOid)
        super.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RequireVisibleRequestHandler> = object : Parcelable.Creator<RequireVisibleRequestHandler> {
            override fun createFromParcel(pc: Parcel): RequireVisibleRequestHandler? =
                RequireVisibleRequestHandler(pc.readString()!!).apply { readFromParcel(pc) }

            override fun newArray(size: Int): Array<RequireVisibleRequestHandler?> = arrayOfNulls(size)
        }
    }
}
