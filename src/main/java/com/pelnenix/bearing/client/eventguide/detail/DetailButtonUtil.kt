/*
 * Sets a detail action-bar toggle button's label and accessibility description from its button
 * type and current selected state. setDetailButtonText maps each DetailButtonType to a pair of
 * string resource ids, picking the active pair when the button is selected. It then applies only
 * the ids that are not -1. The button's selected state must already be set before the call,
 * because it is read once at the start.
 */
package com.pelnenix.bearing.client.eventguide.detail

import com.pelnenix.bearing.R
import com.pelnenix.view.StyledCustomToggleButton

object DetailButtonUtil {
    /**
     * Given a DetailButtonType, sets the text and content description for the provided StyledCustomToggleButton.
     * Also correctly sets the text and CD if the button is selected.
     */
    @JvmStatic
    fun setDetailButtonText(
        button: StyledCustomToggleButton,
        type: DetailButtonType,
    ) {
        val context = button.context
        // The selected state is read once, so a caller must set isSelected before calling for the
        // active strings to appear.
        val selected = button.isSelected

        // Either of the pairs may be replaced with -1 to prevent that part from being updated (i.e. if one of the
        // strings doesn't need to change when the button state changes).
        val (detailsText, cd) =
            when (type) {
                DetailButtonType.NOTE -> {
                    if (selected) {
                        -1 to R.string.description_buttonbar_note_active
                    } else {
                        -1 to R.string.description_buttonbar_note
                    }
                }

                DetailButtonType.REMINDER -> {
                    if (selected) {
                        -1 to R.string.description_session_buttonbar_reminder_active
                    } else {
                        -1 to R.string.description_session_buttonbar_reminder
                    }
                }

                DetailButtonType.ADD_SESSION -> {
                    if (selected) {
                        R.string.detail_page_action_bar_added to R.string.description_session_buttonbar_schedule_active
                    } else {
                        R.string.detail_page_action_bar_add to R.string.description_session_buttonbar_schedule
                    }
                }

                DetailButtonType.BOOKMARK -> {
                    if (selected) {
                        R.string.detail_page_action_bar_bookmarked to R.string.description_buttonbar_bookmark_active
                    } else {
                        R.string.detail_page_action_bar_bookmark to R.string.description_buttonbar_bookmark
                    }
                }

                DetailButtonType.PHOTO -> {
                    -1 to -1
                }

                DetailButtonType.MESSAGE -> {
                    if (selected) {
                        -1 to R.string.description_session_buttonbar_message_active
                    } else {
                        -1 to R.string.description_session_buttonbar_message
                    }
                }

                DetailButtonType.CONTACT -> {
                    if (selected) {
                        R.string.detail_page_action_bar_connected_contact to R.string.description_session_buttonbar_contact_connected
                    } else {
                        // An unselected CONTACT button shows the pending text, and a selected one
                        // shows the connected text.
                        R.string.detail_page_action_bar_pending_contact to R.string.description_session_buttonbar_contact_pending
                    }
                }

                DetailButtonType.MEETING -> {
                    -1 to -1
                }
            }
        // A -1 text id skips the update entirely, so text set elsewhere (such as an icon-only
        // button's) is kept.
        if (detailsText != -1) {
            button.text = context.getString(detailsText)
        }
        if (cd != -1) {
            button.contentDescription = context.getString(cd)
        }
    }

    /**
     * These are the button kinds setDetailButtonText knows. Each one picks a text and description
     * pair above.
     */
    enum class DetailButtonType {
        NOTE,
        REMINDER,
        ADD_SESSION,
        BOOKMARK,
        PHOTO,
        MESSAGE,
        CONTACT,
        MEETING,
    }
}
