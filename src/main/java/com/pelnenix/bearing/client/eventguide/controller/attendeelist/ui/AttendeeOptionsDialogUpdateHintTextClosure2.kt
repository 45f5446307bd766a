package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui

import android.content.DialogInterface

/** No-op OnClickListener. */
internal object AttendeeOptionsDialogUpdateHintTextClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // no-op
    }
}
