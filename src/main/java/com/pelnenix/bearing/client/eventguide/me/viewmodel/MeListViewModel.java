/*
 * Builds the ordered list of "me" menu entries for one event, records where each badged entry
 * sits, and keeps badge counts current. The constructor fills `data` and then registers a local
 * broadcast receiver. On each badge-update broadcast, the receiver looks up the affected
 * positions, changes those items' counts in place, and notifies `java.util.Observable` observers.
 * The receiver stays registered until `unregisterBroadcastReceiver` is called.
 */
package com.pelnenix.bearing.client.eventguide.me.viewmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.ContactsModel;
import com.pelnenix.bearing.client.eventguide.invitations.model.Invitation;
import com.pelnenix.bearing.client.eventguide.me.model.MeListItem;
import com.pelnenix.bearing.client.eventguide.messaging.PendingNotificationsCount;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class MeListViewModel extends Observable {

    /**
     * Maps a badge key to that entry's index in `data`. The map is filled only during `buildData`,
     * so the indices stay valid only while `data` is not reordered or resized.
     */
    private HashMap<String, Integer> badgedItemsIndexMap;

    private List<MeListItem> data = new ArrayList<>();
    /**
     * A null value means no receiver is currently registered; it guards against registering twice.
     */
    private BroadcastReceiver receiver = null;
    private Event event;

    public void registerBroadcastReceiver() {
        // Because the constructor already registers, later calls do nothing unless
        // `unregisterBroadcastReceiver` ran first.
        if (receiver != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnenix.profileBadgesUpdate");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();

                if (extras != null && data != null) {

                    // The key exists only if that entry was added. If messaging is hidden for the
                    // event, a messaging extra is ignored, and an absent extra leaves the count
                    // unchanged.
                    if (badgedItemsIndexMap.get("messaging_badge") != null && extras.containsKey("messaging_badge") ) {
                        MeListItem messagingTabItem = data.get(badgedItemsIndexMap.get("messaging_badge"));
                        messagingTabItem.setBadgeCount(extras.getInt("messaging_badge"));
                    }

                    if (badgedItemsIndexMap.get("appointments_badge") != null && extras.containsKey("appointments_badge") ) {
                        MeListItem appointmentsTabItem = data.get(badgedItemsIndexMap.get("appointments_badge"));
                        appointmentsTabItem.setBadgeCount(extras.getInt("appointments_badge"));
                    }

                    if (badgedItemsIndexMap.get("contacts_badge") != null && extras.containsKey("contacts_badge") ) {
                        MeListItem contactsTabItem = data.get(badgedItemsIndexMap.get("contacts_badge"));
                        contactsTabItem.setBadgeCount(extras.getInt("contacts_badge"));
                    }


                    // `notifyObservers` does nothing unless the changed flag is set first.
                    // Observers are notified whenever extras exist, even if no key matched.
                    setChanged();
                    notifyObservers();

                }
            }

        };

        // Registering through `LocalBroadcastManager` with the application context means only
        // broadcasts sent within this app's process reach the receiver.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, intentFilter);

    }

    public void unregisterBroadcastReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
            // Clearing the field lets a later `registerBroadcastReceiver` create and register a
            // fresh receiver.
            receiver = null;
        }
    }

    public MeListViewModel(Event event) {
        this.event = event;
        // The map must exist before `buildData` writes to it and before the receiver reads it.
        badgedItemsIndexMap = new HashMap<String, Integer>();
        buildData();
        registerBroadcastReceiver();
    }

    public List<MeListItem> getData() {
        return data;
    }

    private void buildData() {

        // With a null event, both the list and the map stay empty. The receiver is still
        // registered, but its lookups then match nothing.
        if (event == null) {
            return;
        }

        if (NavigationHelper.showMessaging(event)) {
            PendingNotificationsCount pending = PendingNotificationsCount.getInstance();
            // If no pending-count instance exists, the badge starts at 0; the aggregate is
            // narrowed to int.
            int pendingMessagesCount = pending != null ? (int) pending.aggregate() : 0;
            addItem(R.string.profile_nav_messages, R.drawable.ic_nav_messages, "nx://inbox", true, pendingMessagesCount);
            // The index is taken right after the add. For example, if messaging and appointments
            // are both shown, contacts lands at index 2; if neither is shown, it lands at 0.
            badgedItemsIndexMap.put("messaging_badge", data.size() - 1);
        }

        if (NavigationHelper.showMyAppointments(event)) {
            addItem(R.string.profile_nav_appointments, R.drawable.ic_nav_appointments, "nx://sAppointments", true, Invitation.getBadgeCount());
            badgedItemsIndexMap.put("appointments_badge", data.size() - 1);
        }

        ContactsModel contactsModel = new ContactsModel();
        // Contacts is the one badged entry that is added regardless of the event's settings.
        addItem(R.string.profile_nav_contacts, R.drawable.ic_nav_contacts, "nx://contacts", true, contactsModel.getPendingContactsCount());
        badgedItemsIndexMap.put("contacts_badge", data.size() - 1);

        // The -1 count is never applied, because `addItem` sets counts only on badged items.
        addItem(R.string.profile_nav_notes, R.drawable.ic_nav_notes, "nx://notes", false, -1);

        if (NavigationHelper.showMyTravel(event)) {
            addItem(R.string.profile_nav_travel, R.drawable.ic_nav_travel, "nx://travelData", false, -1);
        }

        if (AuthenticationHelper.isAuthenticated() && event.featureEnabled(Event.Feature.MY_BADGE)) {
            addItem(R.string.profile_nav_my_badge, R.drawable.ic_nav_my_badge, "nx://myBadge", false, -1);
        }

        addItem(R.string.profile_nav_switch_event, R.drawable.ic_nav_switch_events, "nx://eventDirectory", false, -1);

        if (NavigationHelper.showSettings(event)) {
            addItem(R.string.settings_menu_settings, R.drawable.ic_nav_settings, "nx://settings", false, -1);
        }

    }

    /**
     * The title is resolved from a string resource through the application context, and the URL
     * comes from `getUriBuilder`.
     */
    private void addItem(int resourceId, int iconId, String nxUrl, boolean isBadged, int badgeCount) {
        CompassUriBuilder uriBuilder = getUriBuilder(nxUrl);
        MeListItem item = new MeListItem(ApplicationDelegate.getContext().getResources().getString(resourceId), iconId, uriBuilder.toString(), isBadged);

        if (isBadged) {
            item.setBadgeCount(badgeCount);
        }

        data.add(item);
    }

    private CompassUriBuilder getUriBuilder(String nxUrl) {
        CompassUriBuilder uriBuilder = new CompassUriBuilder();
        // The whole nx URL string is set as the encoded path. Only the contacts and notes URLs
        // gain query parameters; every other URL is used as is.
        uriBuilder.encodedPath(nxUrl);

        switch (nxUrl) {
            case "nx://contacts":
                uriBuilder.appendQueryParameter("listName", ApplicationDelegate.getContext().getResources().getString(R.string.side_nav_my_items_my_contacts))
                        .appendQueryParameter("contactsList", "acceptedContacts");
                break;
            case "nx://notes":
                uriBuilder.appendQueryParameter("listName", ApplicationDelegate.getContext().getResources().getString(R.string.side_nav_my_items_my_notes));
                break;
        }

        return uriBuilder;
    }

}
