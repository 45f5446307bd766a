package com.pelnenix.bearing.analytics.facts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The item of the event directory acted upon: an event unless said otherwise, with the section and
 * search it was found in and the filter applied, where known.
 */
public class CCDirectoryActionItem {

    private final String section;
    private final String type;
    private final String oid;
    private final String searchTerm;
    private final String filter;

    public CCDirectoryActionItem(String section, String type, String oid, String searchTerm, String filter) {
        this.section = section;
        this.type = type;
        this.oid = oid;
        this.searchTerm = searchTerm;
        this.filter = filter;
    }

    /**
     * An event of the directory.
     */
    public CCDirectoryActionItem(String section, String eventOid, String searchTerm, String filter) {
        this(section, "event", eventOid, searchTerm, filter);
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("section", section);
        json.put("type", type);
        json.put("oid", oid);
        json.put("search_term", searchTerm);
        json.put("filter", filter);
        return json;
    }
}
