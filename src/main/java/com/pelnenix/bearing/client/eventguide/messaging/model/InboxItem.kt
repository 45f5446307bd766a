/*
 * Wraps a message for an inbox list and sorts items newest first by send date. Construction starts
 * a background lookup of the message's other participants.
 */
package com.pelnenix.bearing.client.eventguide.messaging.model

import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.model.User
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.work
import org.json.JSONException

class InboxItem(val message: Message) : Comparable<InboxItem> {
    /**
     * Stays null until the background lookup assigns it, so readers may see null.
     */
    var attendees: List<Attendee>? = null

    init {
        // Load the other participants of this message in the background
        work("get attendee for inbox item") {
            attendees = Attendee.findByCriteria(
                Attendee::class.java,
                "messaging_id",
                message.getOtherOids(User.getInstance().oid)
            )
        }
    }

    /**
     * Sorts in descending send date order, so a date of 5 against 3 returns -1 and comes first. If
     * reading a date throws JSONException, the error is logged and the items count as equal.
     */
    override fun compareTo(o: InboxItem): Int {
        try {
            val sendDate1 = message.sendDate
            val sendDate2 = o.message.sendDate
            if (sendDate1 > sendDate2) {
                return -1
            } else if (sendDate1 < sendDate2) {
                return 1
            }
        } catch (e: JSONException) {
            CCLogger.error(TAG, "compareTo", "Comparison failed.", e)
        }
        return 0
    }

    companion object {
        private val TAG = InboxItem::class.java.simpleName
    }
}
