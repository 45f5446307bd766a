/*
 * Describes one thing the user did with an entity as a fact named user_action. The constructor
 * stores the action, how it was done, the entity and its partner ids, and toJSON writes each under
 * a snake_case key for the record's data.
 */
package com.pelnenix.bearing.analytics.facts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user did something with an entity (e.g. shared it by email) from a page.
 */
public class CCUserActionFact extends CCFact {

    private final String action;
    private final String method;
    private final String entityType;
    private final String sourcePage;
    private final String entityOid;
    private final String partnerId;
    private final String partnerPlatform;

    /**
     * All seven parameters are strings, so only their order tells them apart: sourcePage comes
     * between entityType and entityOid.
     */
    public CCUserActionFact(String action, String method, String entityType, String sourcePage, String entityOid,
                            String partnerId, String partnerPlatform) {
        this.action = action;
        this.method = method;
        this.entityType = entityType;
        this.sourcePage = sourcePage;
        this.entityOid = entityOid;
        this.partnerId = partnerId;
        this.partnerPlatform = partnerPlatform;
    }

    @Override
    public String getName() {
        // The name becomes the record's fact field.
        return "user_action";
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // A null value removes its key, so an entity without partner ids has no partner keys in
        // the data.
        JSONObject json = new JSONObject();
        json.put("action", action);
        json.put("method", method);
        json.put("entity_type", entityType);
        json.put("source_page", sourcePage);
        json.put("entity_oid", entityOid);
        json.put("partner_id", partnerId);
        json.put("partner_platform", partnerPlatform);
        return json;
    }
}
