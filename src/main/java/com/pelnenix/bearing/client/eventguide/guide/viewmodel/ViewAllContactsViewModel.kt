package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

/**
 * The last item of the contacts card when it shows only part of the contacts: opens the contact list
 */
class ViewAllContactsViewModel : PersonViewModel() {
    init {
        displayName = ApplicationDelegate.getContext().getString(R.string.card_contacts_footer)
    }

    override fun onClick(view: View) {
        view.context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, "nx://contacts"))
    }
}
