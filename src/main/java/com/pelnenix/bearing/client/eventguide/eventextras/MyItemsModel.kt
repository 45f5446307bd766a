package com.pelnenix.bearing.client.eventguide.eventextras

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.text.TextUtils
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.ContactsModel
import com.pelnenix.bearing.client.eventguide.invitations.model.Invitation
import com.pelnenix.bearing.client.eventguide.messaging.PendingNotificationsCount
import com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider.AttachmentsContentProvider
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.getBooleanPreference
import com.pelnenix.bearing.client.model.setBooleanPreference
import com.pelnenix.bearing.client.navigation.access.NavigationHelper
import com.pelnenix.bearing.client.util.AccessibilityUtility
import com.pelnenix.bearing.client.util.db.EventContentProvider

class MyItemsModel(
  resources: Resources,
  event: Event,
  uriChangeObserver: UriChangeObserver,
  broadcastManager: LocalBroadcastManager
) : BadgeableNavigationItemsModel(resources, event, uriChangeObserver, broadcastManager) {

  /**
   * Each observer refreshes only the badge its data feeds, except the attachments observer, which
   * rebuilds the entire item list.
   */
  init {
    val contactsUri = EventContentProvider.buildEntityUri(event, "contacts").build()
    addUriObserver(contactsUri, object : UriChangeObserver.ChangeObserver {
      override fun onChange(uri: Uri) {
        updateContactsBadgeView()
      }
    })
    // One observer serves two URIs, because a change to either invitations or schedule-item
    // invitees can change the invitations badge count.
    val invitationObserver = object : UriChangeObserver.ChangeObserver {
      override fun onChange(uri: Uri) {
        updateInvitationsBadgeView()
      }
    }
    val invitationsUri = EventContentProvider.buildListUri(event, "invitations").build()
    addUriObserver(invitationsUri, invitationObserver)
    val scheduleItemInviteesUri =
      EventContentProvider.buildEntityUri(event, "schedule-item-invitees").build()
    addUriObserver(scheduleItemInviteesUri, invitationObserver)

    // A local broadcast with this action refreshes the messages badge, so that count is pushed in
    // rather than watched through a content URI.
    addBroadcastReceiver(broadcastManager, "com.pelnenix.unreadMessages", object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        updateMessagesBadgeView()
      }
    })

    // This calls populateItems() instead of refreshing a badge, so every entry and its gating are
    // re-evaluated when this event's attachments change.
    val attachmentsUri = AttachmentsContentProvider.getUri(event.oid).build()
    addUriObserver(attachmentsUri, object : UriChangeObserver.ChangeObserver {
      override fun onChange(uri: Uri) {
        populateItems()
      }
    })
  }

  private fun getEventExtrasSection(): String =
    resources.getString(R.string.side_nav_my_items_title) ?: "My Items"

  private fun getMyScheduleTitle(): String =
    resources.getString(R.string.side_nav_my_items_my_schedule) ?: "My Schedule"

  private fun getMyMessagesTitle(): String =
    resources.getString(R.string.side_nav_my_items_my_messages) ?: "My Messages"

  private fun getMyAppointmentsTitle(): String =
    resources.getString(R.string.side_nav_my_items_my_appointments) ?: "My Appointments"

  private fun getMyContactsTitle(): String =
    resources.getString(R.string.side_nav_my_items_my_contacts) ?: "My Contacts"

  private fun getMyNotesTitle(): String =
    resources.getString(R.string.side_nav_my_items_my_notes) ?: "My Notes"

  private fun getMyTravelTitle(): String =
    resources.getString(R.string.side_nav_my_items_my_travel) ?: "My Travel"

  /**
   * The "isMyItemsExpanded" key must match in onCollapsed, onExpanded and getExpandedState, so the
   * state survives when the model is rebuilt.
   */
  override fun onCollapsed() {
    super.onCollapsed()
    event.setBooleanPreference("isMyItemsExpanded", false)
  }

  override fun onExpanded() {
    super.onExpanded()
    event.setBooleanPreference("isMyItemsExpanded", true)
  }

  /**
   * Reads the value written by onCollapsed and onExpanded on the same event.
   */
  override fun getExpandedState(): Boolean = event.getBooleanPreference("isMyItemsExpanded")

  override fun getSectionTitle(): String = getEventExtrasSection()

  /**
   * Entries are added in this order: schedule, messages, appointments, contacts, notes, travel.
   * Contacts and notes are always added, and the rest depend on event checks. The paths used here
   * are the same strings the badge updaters pass as keys.
   */
  override fun populateItemsBuilder(): Builder {
    val builder = Builder()

    if (event.isMyScheduleEnabled) {
      builder.buildListItem(
        getMyScheduleTitle(),
        R.drawable.ic_my_schedule,
        CompassUriBuilder()
          ._encodedPath("nx://mySchedule")
          .toString()
      )
    }

    if (NavigationHelper.showMessaging(event)) {
      builder.buildListItem(
        getMyMessagesTitle(),
        R.drawable.ic_my_messages,
        CompassUriBuilder()
          ._encodedPath("nx://inbox")
          .toString()
      )
    }

    if (NavigationHelper.showMyAppointments(event)) {
      builder.buildListItem(
        getMyAppointmentsTitle(),
        R.drawable.ic_my_appointments,
        CompassUriBuilder()
          ._encodedPath("nx://invitations")
          .toString()
      )
    }

    builder.buildListItem(
      getMyContactsTitle(),
      R.drawable.ic_my_contacts,
      createContactsUriBuilder().toString()
    )

    // The notes entry passes its localized title as the listName query parameter.
    builder.buildListItem(
      getMyNotesTitle(),
      R.drawable.ic_my_notes,
      CompassUriBuilder()
        ._encodedPath("nx://notes")
        .appendQueryParameter(
          "listName",
          resources.getString(R.string.side_nav_my_items_my_notes)
        ).toString()
    )

    if (NavigationHelper.showMyTravel(event)) {
      builder.buildListItem(
        getMyTravelTitle(),
        R.drawable.ic_my_travel,
        CompassUriBuilder()
          ._encodedPath("nx://travelData")
          .toString()
      )
    }

    return builder
  }

  private fun createContactsUriBuilder(): CompassUriBuilder =
    CompassUriBuilder()
      ._encodedPath("nx://contacts")
      .appendQueryParameter(
        "listName",
        resources.getString(R.string.side_nav_my_items_my_contacts)
      )
      .appendQueryParameter(
        "contactsList",
        "acceptedContacts"
      )

  /**
   * Runs the base class refresh first, then the three badges this section owns.
   */
  override fun updateAllBadges() {
    super.updateAllBadges()

    updateContactsBadgeView()
    updateInvitationsBadgeView()
    updateMessagesBadgeView()
  }

  private fun updateContactsBadgeView() {
    // A new ContactsModel is created on every refresh to read the pending contacts count.
    updateBadge("nx://contacts") { ContactsModel().getPendingContactsCount() }
  }

  private fun updateMessagesBadgeView() {
    // Converts the aggregate from PendingNotificationsCount to Int before it is passed to
    // updateBadge.
    updateBadge("nx://inbox") { PendingNotificationsCount.getInstance().aggregate().toInt() }
  }

  /**
   * Follows the same showMyAppointments check that decides whether the invitations entry is added.
   * When the entry is hidden, no invitations badge is updated.
   */
  private fun updateInvitationsBadgeView() {
    if (NavigationHelper.showMyAppointments(event)) {
      updateBadge("nx://invitations") { Invitation.getBadgeCount() }
    }
  }

  /**
   * The description depends on state and count. Expanded gives the expanded title only. Collapsed
   * with a total of 3 gives the title plus the plural badge text. Collapsed with 1 uses the
   * singular text instead, and collapsed with 0 gives the title alone.
   */
  override fun setAccessibilityInfo(isExpanded: Boolean, convertView: View) {
    val totalBadgeCount = getTotalBadgeCount()

    val contentDescription =
      if (isExpanded) {
        // Only requires section title for this view.  The type role is added separately.
        resources.getString(R.string.description_item_expanded, getSectionTitle())
      } else {
        if (totalBadgeCount > 1) {
          // Only requires section title and badge count for this view.  The type role is added separately.
          resources.getString(R.string.description_item_collapsed, getSectionTitle()) +
              resources.getString(R.string.description_accessibility_badge_count, totalBadgeCount.toString())
        } else if (totalBadgeCount > 0) {
          // Only requires section title and badge count for this view.  The type role is added separately.
          resources.getString(R.string.description_item_collapsed, getSectionTitle()) +
              resources.getString(R.string.description_accessibility_badge_count_singular, totalBadgeCount.toString())
        } else {
          // Only requires section title for this view.  The type role is added separately.
          resources.getString(R.string.description_item_collapsed, getSectionTitle())
        }
      }

    // The expandable-menu role and state are applied only when the description text is non-empty.
    if (!TextUtils.isEmpty(contentDescription)) {
      AccessibilityUtility.setExpandableMenuRoleStateDescr(
        convertView,
        " ",
        isExpanded,
        contentDescription,
        ApplicationDelegate.getContext()
      )
    }
  }
}
