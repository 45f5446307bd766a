package com.pelnenix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts items by kind (a table name, plural: "sessions", "locations"); reads as "2 sessions, 1 location",
 * in the order the kinds were first counted.
 */
public class ItemTally {

    private final Map<String, Integer> counts = new LinkedHashMap<>();

    public ItemTally() {
    }

    /**
     * @param counts counts by kind to start from
     */
    public ItemTally(Map<String, Integer> counts) {
        if (counts != null) {
            this.counts.putAll(counts);
        }
    }

    public void increment(String kind) {
        Integer count = counts.get(kind);
        counts.put(kind, count == null ? 1 : count + 1);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            int count = entry.getValue() != null ? entry.getValue() : 0;
            String kind = entry.getKey() != null ? entry.getKey().replace('_', ' ') : "";
            if (count == 1 && kind.endsWith("s") && !kind.endsWith("ss")) {
                kind = kind.substring(0, kind.length() - 1);
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(count).append(' ').append(kind);
        }
        return sb.toString();
    }
}
