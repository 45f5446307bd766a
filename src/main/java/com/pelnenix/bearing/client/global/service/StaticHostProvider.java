/*
 * Fills the inherited urlMap with host values taken from the app's string resources, covering the
 * same placeholder tokens that the JSON-based provider fills. Every value is read through
 * ApplicationDelegate.getContext(), so that context must be available when this object is built.
 */
package com.pelnenix.bearing.client.global.service;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Host provider used for getting host values from environment.
 *
 */
public class StaticHostProvider extends HostProvider {

    public StaticHostProvider() {
        super();
        // Resources.getString throws Resources.NotFoundException if an id has no value for the
        // current configuration, which would abort construction.
        urlMap.put("<hub>", ApplicationDelegate.getContext().getString(R.string.cc_hub_basesync));
        urlMap.put("<v3>", ApplicationDelegate.getContext().getString(R.string.cc_event_center_basesync));
        urlMap.put("<accounts>", ApplicationDelegate.getContext().getString(R.string.cc_hub_accounts));
        urlMap.put("<directory>", ApplicationDelegate.getContext().getString(R.string.cc_events_host));
        urlMap.put("<chat>", ApplicationDelegate.getContext().getString(R.string.cc_chat));
        urlMap.put("<svc>", ApplicationDelegate.getContext().getString(R.string.cc_authentication_service));
        urlMap.put("<oeg>", ApplicationDelegate.getContext().getString(R.string.cc_online_event_guide));
        urlMap.put("<attendeedirectory>", ApplicationDelegate.getContext().getString(R.string.cc_attendee_directory_basesync));
        urlMap.put("<profile>", ApplicationDelegate.getContext().getString(R.string.cc_profile_host));
        urlMap.put("<login>", ApplicationDelegate.getContext().getString(R.string.cc_login_portal));
        urlMap.put("<questions>", ApplicationDelegate.getContext().getString(R.string.cc_live_qa_basesync));
        urlMap.put("<polling>", ApplicationDelegate.getContext().getString(R.string.survey_polling_server));
        urlMap.put("<click>", ApplicationDelegate.getContext().getString(R.string.cc_click));
        urlMap.put("<versions>", ApplicationDelegate.getContext().getString(R.string.cc_versions_host));
        urlMap.put("<analytics>", ApplicationDelegate.getContext().getString(R.string.cc_analytics_host));
        urlMap.put("<game>", ApplicationDelegate.getContext().getString(R.string.cc_game_host));
        // <globaleventsearch> reads the same resource as <directory>, matching the fallback the
        // JSON-based provider uses when that key is absent.
        urlMap.put("<globaleventsearch>", ApplicationDelegate.getContext().getString(R.string.cc_events_host));
    }

}
