// Stand-in for com.mixpanel.android.mpmetrics.MixpanelAPI (mixpanel-android, not served here).
// Mixpanel is an analytics service: the stand-in sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

public class MixpanelAPI {
    private MixpanelAPI() {
    }

    public static MixpanelAPI getInstance(Context context, String token) {
        return new MixpanelAPI();
    }
}
