/*
 * Lets the user pick message recipients and then go on to compose a message. A "Next" item is
 * added to the options menu as a styled text view, and clicking it passes the selected attendees'
 * messaging ids to SendMessageAction. The add and remove overrides re-check whether Next should be
 * enabled after the base class has updated the view. The action view must exist before
 * setNextButtonEnabled runs, because that method only styles nextMenuActionView, so
 * onCreateOptionsMenu builds the view first. onDestroyView cancels the send action.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.messaging.SendMessageAction
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.util.ActionBarMenuItemStyler

class MessageRecepientPickerFragment : AttendeePickerFragment() {
    val sendMessage = SendMessageAction()
    private var nextMenuActionView: TextView? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val actionItem =
            menu.add(Menu.CATEGORY_CONTAINER, R.id.action_next, Menu.NONE, R.string.universal_next)
        // If the fragment is not attached, the builder returns null, so the enable call below and
        // the text assignment do nothing, and the menu item gets no action view.
        nextMenuActionView = buildNextMenuActionView()
        setNextButtonEnabled()
        nextMenuActionView?.text = getString(R.string.universal_next)
        actionItem?.actionView = nextMenuActionView
        actionItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun setupResources() {
        getActivity()?.setTitle(getString(R.string.my_messages_new_message_title))
        defaultEmptyStateText = getString(R.string.messaging_select_recipients_help)
        showEmptyStatePage("emptyStateDefault")

        binding?.searchIcon?.visibility = View.GONE
        binding?.searchText?.visibility = View.VISIBLE
    }

    fun buildNextMenuActionView(): TextView? {
        // Both activity and resources need an attached fragment, so this check must come before
        // resources.getColor is called.
        return if (activity != null && isAdded) {
            ActionBarMenuItemStyler.getStyledTextActionView(
                activity,
                resources.getColor(R.color.cc_medium_grey),
                android.R.color.transparent,
                android.R.color.transparent,
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val messagingIds = viewModel?.attendeeMessagingIds
                        messagingIds?.let {
                            // The list of ids is spread into the vararg parameter, so an empty
                            // selection calls startMessage with no ids.
                            sendMessage.startMessage(activity, *it.toTypedArray())
                        }
                    }
                },
            )
        } else {
            null
        }
    }

    override fun addAttendeeToView(fullAttendee: Attendee?, isRemovable: Boolean) {
        super.addAttendeeToView(fullAttendee, isRemovable)
        setNextButtonEnabled()
    }

    override fun removeAttendeeFromView(childView: View?) {
        super.removeAttendeeFromView(childView)
        setNextButtonEnabled()
    }

    fun setNextButtonEnabled() {
        // The elvis operator binds tighter than >=, so this reads (size ?: 0) >= 1. For example, a
        // null viewModel gives 0 and disables Next, and one selected attendee gives 1 and enables
        // it.
        val enabled: Boolean = viewModel?.selectedAttendees?.size ?: 0 >= 1
        if (enabled) {
            nextMenuActionView?.isEnabled = true
            nextMenuActionView?.setTextColor(resources.getColor(R.color.nav_bar_text))
        } else {
            nextMenuActionView?.isEnabled = false
            nextMenuActionView?.setTextColor(resources.getColor(R.color.cc_medium_grey))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs after the base teardown and stops any message start still in progress once the
        // view is gone.
        sendMessage.cancel()
    }

    companion object
}
