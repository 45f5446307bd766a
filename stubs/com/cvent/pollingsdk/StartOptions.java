// Stand-in for com.cvent.pollingsdk.StartOptions (the product maker's polling SDK, not available), written from
// SurveyPollingInitializer.DefaultInitializer: what PollingSDK.start is given.
package com.cvent.pollingsdk;

import android.content.Context;

import com.cvent.pollingsdk.init.SurveyGroup;
import com.cvent.pollingsdk.init.SurveyStateUpdate;
import com.cvent.pollingsdk.init.UserProfile;

import java.net.URL;

public abstract class StartOptions {
    public abstract Context getContext();

    /** The survey service's base URL. */
    public abstract URL getBasePath();

    /** The respondent access token. */
    public abstract String getRat();

    public abstract UserProfile getUserProfile();

    public abstract SurveyGroup getSurveyGroup();

    public abstract SurveyStateUpdate getSurveyStateUpdateCallback();

    /**
     * Whether the SDK also syncs on its own schedule; this stand-in only syncs on start, requestSync and a submit.
     */
    public void setScheduleSync(boolean scheduleSync) {
    }
}
