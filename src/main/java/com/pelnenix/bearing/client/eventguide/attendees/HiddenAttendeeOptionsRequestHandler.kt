/*
 * Handles attendee visibility action requests by asking AttendeeVisibilityRequest to make the
 * attendee visible in the list for the stored event, and ignores other request types. The handler
 * is Parcelable and carries only eventOid, which writeToParcel writes and CREATOR reads back.
 */
package com.pelnenix.bearing.client.eventguide.attendees

import android.os.Parcel
import android.os.Parcelable

import com.pelnenix.bearing.client.eventguide.attendees.presentation.AttendeeVisibilityRequest
import com.pelnenix.bearing.client.util.request.AttendeeVisibilityActionRequest
import com.pelnenix.bearing.client.util.request.Request
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler

class HiddenAttendeeOptionsRequestHandler : RequestHandler {

    private val eventOid: String

    constructor(eventOid: String) {
        this.eventOid = eventOid
    }

    /*
   * Makes the attendee visible in the attendee list when handling
   * an attendee visibility action request.
   */
    override fun executeRequest(request: Request?) {
        if (request is AttendeeVisibilityActionRequest) {
            // The request itself is passed as the callback, so it must also implement
            // IAttendeeVisibilityCallback or this cast throws.
            AttendeeVisibilityRequest.makeAttendeeVisibleInList(
                eventOid,
                request as AttendeeVisibilityRequest.IAttendeeVisibilityCallback?,
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(eventOid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HiddenAttendeeOptionsRequestHandler> =
            object : Parcelable.Creator<HiddenAttendeeOptionsRequestHandler> {
                override fun createFromParcel(`in`: Parcel): HiddenAttendeeOptionsRequestHandler {
                    // This reads the single string written by writeToParcel, and the non-null
                    // assertion throws if the parcel holds none.
                    return HiddenAttendeeOptionsRequestHandler(`in`.readString()!!)
                }

                override fun newArray(size: Int): Array<HiddenAttendeeOptionsRequestHandler?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
