/*
 * A parcelable request that reports the result of an attendee visibility check through local
 * broadcasts. Start broadcasts a spinner-start action. Success broadcasts an intent whose action
 * is the stored type. Failure broadcasts a spinner-finish action, and cancel sends nothing. The
 * type and oid are parcelled in that order and read back in the same order.
 */
package com.pelnenix.bearing.client.util.request

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.attendees.presentation.AttendeeVisibilityRequest

class AttendeeVisibilityActionRequest : Request, AttendeeVisibilityRequest.IAttendeeVisibilityCallback {

    val type: String
    private val oid: String?

    constructor(type: String, oid: String?) : super() {
        this.type = type
        this.oid = oid
    }

    /**
     * Builds the success broadcast, so receivers must filter on the caller-supplied type; a null
     * or empty oid leaves the extra out entirely.
     */
    private fun getActionIntent(): Intent {
        val intent = Intent(type)
        if (!oid.isNullOrEmpty()) {
            intent.putExtra("visibleMessageOid", oid)
        }
        return intent
    }

    override fun onRequestStart() {
        val intent = Intent("com.pelnenix.visibilityStartSpinner")
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent)
    }

    override fun onRequestSucceeded() {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(getActionIntent())
    }

    override fun onRequestFailed() {
        val intent = Intent("com.pelnenix.visibilityFinishSpinner")
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent)
    }

    /**
     * Nothing is broadcast here, so a spinner started by onRequestStart is not finished on cancel.
     */
    override fun onRequestCancelled() {}

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.type)
        dest.writeString(this.oid)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttendeeVisibilityActionRequest> = object : Parcelable.Creator<AttendeeVisibilityActionRequest> {
            // Reads type then oid to match writeToParcel; the !! throws a NullPointerException if
            // the first string read is null.
            override fun createFromParcel(pc: Parcel): AttendeeVisibilityActionRequest? =
                AttendeeVisibilityActionRequest(pc.readString()!!, pc.readString())

            override fun newArray(size: Int): Array<AttendeeVisibilityActionRequest?> = arrayOfNulls(size)
        }
    }
}
