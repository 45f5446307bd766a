package com.pelnenix.bearing.analytics.facts;

import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A detail page was viewed (a session, person, page ...), with the partner's ids of the item where
 * it has them.
 */
public class CCPageViewFact extends CCFact {

    private final String pageType;
    private final String oid;
    private final String partnerId;
    private final String partnerPlatform;

    public CCPageViewFact(String pageType, String oid, String partnerId, String partnerPlatform) {
        this.pageType = pageType;
        this.oid = oid;
        this.partnerId = partnerId;
        this.partnerPlatform = partnerPlatform;
    }

    /**
     * Tracks the view of a page.
     */
    public static void track(String pageType, String oid, String partnerId, String partnerPlatform) {
        CCAnalyticsExtentions.trackFact(() -> new CCPageViewFact(pageType, oid, partnerId, partnerPlatform));
    }

    @Override
    public String getName() {
        return "page_view";
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("page_type", pageType);
        json.put("oid", oid);
        json.put("partner_id", partnerId);
        json.put("partner_platform", partnerPlatform);
        return json;
    }
}
