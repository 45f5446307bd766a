package com.pelnenix.bearing.client.eventguide.sync.usersync;

import org.json.JSONObject;

/**
 * A user item that the user aggregate sync maps between its JSON and its table columns
 */
public interface AggregateMappable {

    /**
     * Pairs of {json key, column name} for the item's JSON under the given key
     */
    String[][] getMappingFrom(String key);

    /**
     * Sets the values that are not mapped one to one from the item's JSON under the given key
     */
    void appendExtraDeserializedValues(JSONObject json, String key);
}
