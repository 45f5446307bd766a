package com.pelnenix.bearing.client.notifications.push;

import android.text.TextUtils;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;

import java.util.List;

/**
 * An Event Push Subscription basically registers CC server for push notifications for the downloaded
 * events of the app.
 */
public class EventPushSubscription {

    /**
     * Unsubscribes all downloaded events from notifications
     */
    public void unsubscribeAll(){
        List<Event> downloadedEvents = Event.getDownloadedEvents();
        for(Event downloadedEvent : downloadedEvents){
            NotificationSyncHelper.unsubscribeFromNotifications(downloadedEvent.getOid());
        }
    }

    /**
     * Registers for notifications of the downloaded events
     */
    public void subscribeAll(){
        NotificationSyncHelper.registerForEventNotifications();
    }

    /**
     * Return true if this is the first time the app is opened
     */
    public boolean isFirstOpen(){
        return PreferencesHelper.getIsFirstLoad();
    }

    /**
     * Provide a subscription for an event oid
     * Any oid coming from push notification will be compared to this subscription
     * to validate if the notification matches.
     *
     * @param eventOid of the push
     * @return true if the applications recognizes this event oid as downloaded
     */
    public boolean hasEventSubscription(String eventOid) {
        boolean hasSubscription = false;
        if(!TextUtils.isEmpty(eventOid)) {
            Event event = Event.findFirstByOid(Event.class, eventOid);
            if (event != null && event.isDownloaded()){
                hasSubscription = true;
            }
        }
        return hasSubscription;
    }
}
