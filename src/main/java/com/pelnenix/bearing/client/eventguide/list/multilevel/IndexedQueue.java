package com.pelnenix.bearing.client.eventguide.list.multilevel;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of list item results by list position that holds at most a given
 * number of entries; adding beyond that drops the oldest entry.
 */
public class IndexedQueue {

    private final LinkedHashMap<Integer, JSONObject> entries;

    public IndexedQueue(final int capacity) {
        this.entries = new LinkedHashMap<Integer, JSONObject>(capacity) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, JSONObject> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized void add(int position, JSONObject item) {
        entries.put(position, item);
    }

    public synchronized JSONObject get(int position) {
        return entries.get(position);
    }
}
