package com.pelnenix.util.analytics;

import org.json.JSONObject;

/**
 * The analytics service the app's tracked actions are sent to.
 */
public interface SharedTracker {

    /**
     * Sends the following actions as the user with this id.
     */
    void identify(String distinctId);

    /**
     * Keeps the user's profile under this id.
     */
    void identifyPeople(String distinctId);

    void track(String eventName, JSONObject properties);

    /**
     * Sends the actions queued so far.
     */
    void flush();

    /**
     * Adds these properties to every action sent from now on.
     */
    void registerSuperProperties(JSONObject superProperties);

    void unregisterSuperProperty(String superPropertyName);
}
