package com.pelnenix.bearing.analytics.facts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the event directory was acted upon (an event downloaded or opened).
 */
public class CCDirectoryActionFact extends CCFact {

    private final CCDirectoryActionItem item;

    public CCDirectoryActionFact(CCDirectoryActionItem item) {
        this.item = item;
    }

    @Override
    public String getName() {
        return "directory_action";
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("item", item == null ? null : item.toJSON());
        return json;
    }
}
