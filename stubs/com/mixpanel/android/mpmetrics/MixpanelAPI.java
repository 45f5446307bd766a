// Stand-in for com.mixpanel.android.mpmetrics.MixpanelAPI (mixpanel-android, not served here).
// Mixpanel is an analytics service: the stand-in sends nothing, so identifying, tracking, flushing and
// super properties have no effect.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

public class MixpanelAPI {
    private final People people = new People() {
        @Override
        public void identify(String distinctId) {
        }
    };

    private MixpanelAPI() {
    }

    public static MixpanelAPI getInstance(Context context, String token) {
        // A new object on each call here, while Mixpanel keeps one instance per token.
        return new MixpanelAPI();
    }

    /**
     * The profile ("People") side of Mixpanel.
     */
    public interface People {
        void identify(String distinctId);
    }

    public People getPeople() {
        return people;
    }

    public void identify(String distinctId) {
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void flush() {
    }

    public void registerSuperProperties(JSONObject superProperties) {
    }

    public void unregisterSuperProperty(String superPropertyName) {
    }
}
