/*
 * Shows a confirmation dialog when an attendee visibility action request is executed, and hands
 * the dialog this handler's successor request to run when the positive button is pressed. The
 * handler is Parcelable: writeToParcel writes a marker int and then the successor, and CREATOR
 * reads them back in that same order to rebuild it.
 */
package com.pelnenix.bearing.client.util.requesthandler

import android.os.Parcel
import android.os.Parcelable

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.util.request.AttendeeVisibilityActionRequest
import com.pelnenix.bearing.client.util.request.Request
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment

class PromptVisibleRequestHandler : RequestHandler() {

    override fun executeRequest(request: Request?) {
        showMessagingVisibilityDialog(request)
    }

    private fun showMessagingVisibilityDialog(request: Request?) {
        // Any other kind of request is ignored, and no dialog is shown.
        if (request is AttendeeVisibilityActionRequest) {
            // Only these three type strings select the messaging body text; every other type falls
            // through to the activity feed body.
            val isMessageAction = when (request.type) {
                "com.pelnenix.visibilityComposeMessage",
                "com.pelnenix.visibilitySendMessage",
                "com.pelnenix.visibilityEnableTextBox" -> true
                else -> false
            }

            val message = if (isMessageAction) {
                R.string.messaging_hidden_profile_update_body
            } else {
                R.string.activity_feed_hidden_profile_update_body
            }

            (ApplicationDelegate.getContext() as ApplicationDelegate).showDialog(
                DefaultAlertDialogFragment.Builder()
                    .setTitle(R.string.activity_feed_hidden_profile_update_title)
                    .setMessage(message)
                    .setPositiveButtonText(R.string.attendees_list_hidden_profile_banner_button)
                    .setNegativeButtonText(R.string.universal_cancel)
                    .setPositiveRequestHandler(successorRequest)
                    .setMainRequest(request)
                    .build(), DefaultAlertDialogFragment.TAG)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        //always allow for reconstruction. Write a non-zero marker followed by the successor.
        dest.writeInt(1)
        // The successor must come after the marker, because createFromParcel reads the int first.
        dest.writeParcelable(successorRequest, flags)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PromptVisibleRequestHandler> = object : Parcelable.Creator<PromptVisibleRequestHandler> {
            // A zero marker gives null. writeToParcel always writes 1, so a parcel written by this
            // class rebuilds a handler.
            override fun createFromParcel(pc: Parcel): PromptVisibleRequestHandler? =
                    if (pc.readInt() != 0) PromptVisibleRequestHandler().apply {
                        // RequestHandler's class loader is passed in so the nested Parcelable
                        // successor can be restored.
                        successorRequest = pc.readParcelable(RequestHandler::class.java.classLoader)
                    } else null

            override fun newArray(size: Int): Array<PromptVisibleRequestHandler?> = arrayOfNulls(size)
        }
    }
}
