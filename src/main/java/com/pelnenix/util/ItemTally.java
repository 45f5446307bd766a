package com.pelnenix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts items by kind; reads as "kind: count" pairs, in the order the kinds were first counted.
 */
public class ItemTally {

    private final Map<String, Integer> counts = new LinkedHashMap<>();

    public void increment(String kind) {
        Integer count = counts.get(kind);
        counts.put(kind, count == null ? 1 : count + 1);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return sb.toString();
    }
}
