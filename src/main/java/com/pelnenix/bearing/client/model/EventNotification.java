/*
 * Describes the event_notifications row: the base synced columns plus the message text and the
 * time it was received. It has a getter for the message and computes the notification's age in
 * minutes.
 */
package com.pelnenix.bearing.client.model;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * A message the event sent to its attendees, as last received.
 */
@DatabaseTable(tableName = "event_notifications")
public class EventNotification extends SyncObject {

    public EventNotification() {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("event_message", String.class);
        propertyNamesAndTypes.put("received_at", Date.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getEventMessage() {
        return getAsString("event_message");
    }

    /**
     * @return the whole minutes since the notification was created
     */
    public long getElapsedTimeInMinutesSinceCreation() {
        Date createdAt = getCreatedAt();
        if (createdAt == null) {
            // A row with no creation time reads as just created.
            return 0;
        }
        // TimeUnit truncates toward zero, so 119 seconds gives 1, and a creation time in the
        // future gives a negative value.
        return TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - createdAt.getTime());
    }
}
