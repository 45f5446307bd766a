/*
 * Holds one event's fields in a JSONObject and reads them with org.json opt* getters, so a missing
 * key gives "", false or a default instead of an exception. Instances come from three sources:
 * fromJSON; fromEvent, which copies a fixed set of Event fields into new JSON; or a Parcel, which
 * carries the whole JSON as one string. Dates stay as strings and are parsed into Calendars on
 * every call; compareTimeOrderOfLightWeightEvent orders events by them. The type string, derived
 * from the hidden and private flags, also picks the privacy-level metric value.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.util.analytics.TrackedParameterValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LightWeightEvent implements Parcelable {
    public static final String TAG = Event.class.getSimpleName();

    /**
     * Every getter dereferences this. The no-arg constructor leaves it null, but its only caller,
     * fromJSON, sets it straight away.
     */
    JSONObject eventJson;

    public static final Parcelable.Creator<LightWeightEvent> CREATOR = new Parcelable.Creator<LightWeightEvent>() {
        @Override
        public LightWeightEvent createFromParcel(Parcel source) {
            return new LightWeightEvent(source);
        }

        @Override
        public LightWeightEvent[] newArray(int size) {
            return new LightWeightEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole JSON is written as one string and read back by the private Parcel constructor.
        dest.writeString(eventJson.toString());
    }

    private LightWeightEvent(Parcel in) {
        String lightWeightEventJsonString = in.readString();
        try {
            eventJson = new JSONObject(lightWeightEventJsonString);
        } catch (JSONException e) {
            // Malformed JSON text yields an empty object, so the getters then return their
            // defaults instead of failing.
            eventJson = new JSONObject();
        }
    }

    private LightWeightEvent() {
    }

    /**
     * @param lightWeightEventJson JSON describing the event
     * @return LightWeightEventObject instantiated from JSON
     */
    public static LightWeightEvent fromJSON(JSONObject lightWeightEventJson) {
        LightWeightEvent lightWeightEvent = null;
        // A null argument gives a null result rather than an instance.
        if (lightWeightEventJson != null && !JSONObject.NULL.equals(lightWeightEventJson)) {
            lightWeightEvent = new LightWeightEvent();
            lightWeightEvent.setLightWeightEventJson(lightWeightEventJson);
        }

        return lightWeightEvent;
    }

    /**
     * @param event the full event
     * @return LightWeightEventObject from Event
     */
    public static LightWeightEvent fromEvent(Event event) {
        // A JSONException is swallowed, and fields already put stay in place. The object built
        // here is never null, so fromJSON always returns an instance. Keys such as datacenter and
        // directory_info_url are not copied, so their getters fall back to defaults.
        JSONObject lightWeightEventJson = new JSONObject();
        try {
            lightWeightEventJson.put("oid", event.getOid());
            lightWeightEventJson.put("start_date", event.getAsString("start_date"));
            lightWeightEventJson.put("end_date", event.getAsString("end_date"));
            lightWeightEventJson.put("time_zone", event.getTimeZone());
            lightWeightEventJson.put("name", event.getName());
            lightWeightEventJson.put("description", event.getEventDescription());
            lightWeightEventJson.put("locality", event.getLocality());
            lightWeightEventJson.put("preview", event.isPreview());
            lightWeightEventJson.put("type", generateEventTypeFromEvent(event));
            lightWeightEventJson.put("icon_url", event.getEventThumbUrl());
            lightWeightEventJson.put("login_required", event.isLoginRequired());
        } catch (JSONException e) {
        }

        return LightWeightEvent.fromJSON(lightWeightEventJson);
    }

    private static String generateEventTypeFromEvent(Event event) {
        // Hidden takes precedence over private: an event that is both hidden and private becomes
        // "hidden", and one that is neither stays "public".
        String type = "public";

        boolean isPrivate = event.getIsPrivate();

        if (event.getIsHidden()) {
            type = "hidden";
        } else if (isPrivate) {
            type = "locked";
        }

        return type;
    }

    public void setLightWeightEventJson(JSONObject eventJson) {
        this.eventJson = eventJson;
    }

    public String getOid() {
        return eventJson.optString("oid");
    }

    public Calendar getStartDate() {
        return getCalendarFromString(eventJson.optString("start_date"));
    }

    public String getStartDateAsString() {
        return eventJson.optString("start_date");
    }

    public Calendar getEndDate() {
        return getCalendarFromString(eventJson.optString("end_date"));
    }

    public String getEndDateAsString() {
        return eventJson.optString("end_date");
    }

    public String getName() {
        return eventJson.optString("name");
    }

    public String getLocality() {
        return eventJson.optString("locality");
    }

    public String getType() {
        return eventJson.optString("type");
    }

    public boolean getIsPreview() {
        return eventJson.optBoolean("preview");
    }

    public String getIconUrl() {
        return eventJson.optString("icon_url");
    }

    public String getDirectoryInfoUrl() { return eventJson.optString("directory_info_url"); }

    public String getDataCenter() {
        // The match ignores case, and the result is normalized to lowercase. Example: "EU" gives
        // "eu", while "" (the key is missing) falls through to the current data center.
        String dataCenter = eventJson.optString("datacenter", "");

        if ("eu".compareToIgnoreCase(dataCenter) == 0) {
            return "eu";

        } else if ("us".compareToIgnoreCase(dataCenter) == 0) {
            return "us";
        }

        // If we aren't explicitly going to our 'eu' or 'us'
        // use the default data center
        return HostProviderManager.getCurrentDataCenter();
    }

    public boolean isLoginRequired() {
        return eventJson.optBoolean("login_required");
    }

    public TrackedParameterValue getPrivacyLevelForMetric() {
        TrackedParameterValue trackedParameterValue;
        // getType returns "" when the key is absent, never null, so the switch cannot throw, and
        // "" counts as public.
        switch (getType()) {
            case "locked":
                trackedParameterValue = TrackedParameterValue.EVENT_PRIVACY_LEVEL_LOCKED;
                break;
            case "hidden":
                trackedParameterValue = TrackedParameterValue.EVENT_PRIVACY_LEVEL_HIDDEN;
                break;
            default:
                trackedParameterValue = TrackedParameterValue.EVENT_PRIVACY_LEVEL_PUBLIC;
        }
        return trackedParameterValue;
    }

    /**
     *
     * @param strDate date in yyyy-MM-dd format
     * @return calendar for the date
     */
    private Calendar getCalendarFromString(String strDate) {

        // The formatter and calendar are built per call in the default time zone. DateFormat.parse
        // reads only a leading match, so "2020-05-01T10:00" gives local midnight of that date.
        // When parsing fails (for example "" from a missing key), the calendar keeps the current
        // instant.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(TimeZone.getDefault());
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        try {
            calendar.setTime(dateFormatter.parse(strDate));
        } catch (ParseException e) {
        }

        return calendar;
    }

    /**
     *
     * @param object other LightWeightEventObject to compare to
     * @return 1 if start dates or dates for this LightWeightEventObjects is after the compared one
     * @return 0 if start dates and end dates are both the same
     * @return -1 if start dates or dates for this LightWeightEventObjects is before the compared one
     */
    public int compareTimeOrderOfLightWeightEvent(LightWeightEvent object) {
        // Defaults to 1, so every case not caught below counts as after. Example: both start on
        // 2020-05-01, this ends 05-03 and the other 05-02; the end is not before and not equal, so
        // the result is 1. An earlier start gives -1 whatever the end dates are.
        int sortOrderReturnValue = 1;

        if (getStartDate().before(object.getStartDate())) {
            sortOrderReturnValue = -1;
        } else if (getStartDate().equals(object.getStartDate()) && getEndDate().before(object.getEndDate())) {
            sortOrderReturnValue = -1;
        } else if (getStartDate().equals(object.getStartDate()) && getEndDate().equals(object.getEndDate())) {
            sortOrderReturnValue = 0;
        }

        return sortOrderReturnValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
