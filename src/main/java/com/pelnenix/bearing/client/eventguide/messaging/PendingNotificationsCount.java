package com.pelnenix.bearing.client.eventguide.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * The count of unread messages, per messaging channel, shown as badges. Cleared when the user logs
 * out, leaves messaging or goes back to the event directory.
 */
public class PendingNotificationsCount {

    private static PendingNotificationsCount instance;

    private final Map<String, Long> countsByChannel = new HashMap<>();

    private PendingNotificationsCount() {
    }

    public static synchronized PendingNotificationsCount getInstance() {
        if (instance == null) {
            instance = new PendingNotificationsCount();
        }
        return instance;
    }

    /**
     * @return the unread count of all channels together
     */
    public synchronized long aggregate() {
        long total = 0;
        for (Long count : countsByChannel.values()) {
            total += count;
        }
        return total;
    }

    /** A message arrived on the channel that the user has not read. */
    public synchronized void increment(String channel) {
        countsByChannel.put(channel, countsByChannel.getOrDefault(channel, 0L) + 1);
    }

    /** The user has read the channel's messages. */
    public synchronized void reset(String channel) {
        countsByChannel.remove(channel);
    }

    public synchronized void clear() {
        countsByChannel.clear();
    }
}
