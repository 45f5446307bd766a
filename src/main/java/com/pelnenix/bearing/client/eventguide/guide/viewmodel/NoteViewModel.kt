package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler

/**
 * A note of the user shown on the notes card: its text, and the name of the item it is about.
 * Tapping it opens the note for editing.
 */
class NoteViewModel(val note: MyNote) : ScheduleViewModel() {

    init {
        title = note.compassItem.message ?: ""
        subText = note.name ?: ""
    }

    override fun onClick(view: View) {
        val nxUrl = SocialSharingHandler.getNxUrlForNote(note.compassItem.oid)
        if (nxUrl.isNullOrEmpty()) return

        val intent = IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, nxUrl)
        // pass the note along with the intent
        intent.putExtra("compass_item_tag", note.compassItem)
        view.context.startActivity(intent)
    }
}
