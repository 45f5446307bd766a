/*
 * Adapts the SharedTracker interface to a MixpanelAPI instance. Each method passes its arguments
 * unchanged to the matching library call, so queueing, sending and storing super properties are
 * all left to the library.
 */
package com.pelnenix.util.analytics;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

/**
 * Sends the tracked actions to Mixpanel.
 */
public class MixpanelSharedTracker implements SharedTracker {

    private final MixpanelAPI mixpanel;

    public MixpanelSharedTracker(MixpanelAPI mixpanel) {
        this.mixpanel = mixpanel;
    }

    @Override
    public void identify(String distinctId) {
        mixpanel.identify(distinctId);
    }

    @Override
    public void identifyPeople(String distinctId) {
        // People profiles are identified through getPeople(), apart from the event identity that
        // identify sets; callers make each call they need.
        mixpanel.getPeople().identify(distinctId);
    }

    @Override
    public void track(String eventName, JSONObject properties) {
        mixpanel.track(eventName, properties);
    }

    @Override
    public void flush() {
        mixpanel.flush();
    }

    @Override
    public void registerSuperProperties(JSONObject superProperties) {
        mixpanel.registerSuperProperties(superProperties);
    }

    @Override
    public void unregisterSuperProperty(String superPropertyName) {
        mixpanel.unregisterSuperProperty(superPropertyName);
    }
}
