package com.pelnenix.bearing.client.eventguide.detail.liveqa;

import org.json.JSONObject;

/**
 * The live Q&A state of a session, as the questions service answers it: whether Q&A is enabled for the session,
 * whether questions can be submitted now, whether the user moderates it, and where questions are posted
 */
public class SessionLiveQAState {

    private final boolean enabled;
    private final boolean active;
    private final boolean moderator;
    private final String postQuestionUrl;

    public SessionLiveQAState(JSONObject json) {
        enabled = json.optBoolean("enabled", false);
        active = json.optBoolean("active", false);
        moderator = json.optBoolean("moderator", false);
        postQuestionUrl = json.optString("post_question_url", null);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isModerator() {
        return moderator;
    }

    public String getPostQuestionUrl() {
        return postQuestionUrl;
    }
}
