/*
 * Describes one navigation by the user as a fact named navigation_action. The constructor stores
 * the target and the source page and entity, and toJSON writes them under snake_case keys, which
 * CCAnalyticsExtentions.trackFact puts in the record's data.
 */
package com.pelnenix.bearing.analytics.facts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user navigated to a target (an icon of the guide, a pdf ...) from a page, possibly the page of
 * an entity.
 */
public class CCNavigationActionFact extends CCFact {

    private final String targetType;
    private final String targetOid;
    private final String sourcePage;
    private final String sourceEntityType;
    private final String sourceEntityOid;

    public CCNavigationActionFact(String targetType, String targetOid, String sourcePage, String sourceEntityType, String sourceEntityOid) {
        this.targetType = targetType;
        this.targetOid = targetOid;
        this.sourcePage = sourcePage;
        this.sourceEntityType = sourceEntityType;
        this.sourceEntityOid = sourceEntityOid;
    }

    @Override
    public String getName() {
        // The name becomes the record's fact field and tells this kind of fact apart from the
        // others.
        return "navigation_action";
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Any field may be null; JSONObject.put with a null value removes the key, so a navigation
        // from a page without an entity carries no source_entity keys.
        json.put("target_type", targetType);
        json.put("target_oid", targetOid);
        json.put("source_page", sourcePage);
        json.put("source_entity_type", sourceEntityType);
        json.put("source_entity_oid", sourceEntityOid);
        return json;
    }
}
