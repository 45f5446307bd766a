/*
 * Lists the fixed values that can go with a tracked action as parameters, each constant carrying
 * the label that toString returns. Labels are not unique across constants: "created", "hidden",
 * "dismissed" and "open" each belong to two constants. The meaning of such a label therefore
 * depends on the parameter it is reported under, and the label alone cannot identify its constant.
 */
package com.pelnenix.util.analytics;

public enum TrackedParameterValue {
    /**
     * Booleans are reported as the strings "true" and "false" through toString, not as boolean
     * values.
     */
    TRUE ("true"),
    FALSE ("false"),
    AUTH_ACTION_SIGN_UP("sign_up"),
    AUTH_ACTION_SIGN_IN("sign_in"),
    AUTH_ACTION_IGNORE("ignore"),
    AUTH_ACTION_LOGOUT("log_out"),
    AUTH_PROVIDER_FACEBOOK("facebook"),
    AUTH_PROVIDER_TWITTER("twitter"),
    AUTH_PROVIDER_LINKEDIN("linkedin"),
    AUTH_PROVIDER_GOOGLE_PLUS("google_plus"),
    AUTH_PROVIDER_PELNENIX("pelnenix"),
    AUTH_PROVIDER_EMAIL("email"),
    PROFILE_STATUS_VISIBLE("visible"),
    PROFILE_STATUS_HIDDEN("hidden"),
    EVENT_DATA_EXPORT_TYPE_NOTES("notes"),
    EVENT_DATA_EXPORT_TYPE_CALENDAR("calendar"),
    EVENT_DATA_EXPORT_TYPE_CONTACTS("contacts"),
    EVENT_SOCIAL_ACTION_SHARE("share"),
    EVENT_SOCIAL_ACTION_CONNECT("connect"),
    SOCIAL_SHARE_PHOTO("photo"),
    EVENT_EXTRAS("event_extras"),
    EVENT_SCHEDULE_ITEM_TYPE_APPOINTMENT("appointment"),
    EVENT_SCHEDULE_ITEM_TYPE_PERSONAL("personal"),
    EVENT_SCHEDULE_ITEM_TYPE_ENTITY("entity"),
    EVENT_SCHEDULE_ITEM_REASON_EXPIRED("expired"),
    EVENT_SCHEDULE_ITEM_REASON_GENERIC("generic"),
    EVENT_SCHEDULE_ITEM_ACTION_CREATED("created"),
    EVENT_SCHEDULE_ITEM_ACTION_ACCEPTED("accepted"),
    EVENT_SCHEDULE_ITEM_ACTION_DECLINED("declined"),
    EVENT_SCHEDULE_ITEM_ACTION_CANCELED("canceled"),
    /**
     * Some labels contain spaces, such as "add to schedule", "password protected" and "tap
     * refresh", so they are not all single tokens.
     */
    EVENT_SESSION_ADD_TO_SCHEDULE("add to schedule"),
    QR_SCAN_TYPE_MECARD("mecard"),
    QR_SCAN_TYPE_WEB("web"),
    QR_SCAN_TYPE_NXURL("nxurl"),
    QR_SCAN_TYPE_UNRECOGNIZED("unrecognized"),
    EVENT_SURVEY_ACTION_OPEN("open"),
    LAYOUT_TABLET("tablet"),
    LAYOUT_MOBILE("mobile"),
    LEAD_ACTION_SCANNED("scanned"),
    /**
     * Shares the label "created" with EVENT_SCHEDULE_ITEM_ACTION_CREATED, so only the action it is
     * reported with tells the two apart.
     */
    EVENT_REMINDER_SET_ACTION_CREATED("created"),
    EVENT_REMINDER_SET_ACTION_REMOVED("removed"),
    ALERT_TAPPED_ACTION("tapped"),
    ALERT_DISMISSED_ACTION("dismissed"),
    ALERT_POLL("poll"),
    ALERT_SURVEY("survey"),
    ALERT_SIMPLE("simple"),
    ALERT_BEACON("beacon"),
    ALERT_MESSAGING("messaging"),
    LIVE_QA_USER_TYPE_ATTENDEE("attendee"),
    LIVE_QA_USER_TYPE_MODERATOR("moderator"),
    LIVE_QA_ACTION_TAP_TO_REFRESH("tap refresh"),
    LIVE_QA_ACTION_PULL_TO_REFRESH("pull refresh"),
    LIVE_QA_ACTION_SUBMITTED("submitted"),
    /**
     * Has the same label as PROFILE_STATUS_HIDDEN above.
     */
    EVENT_PRIVACY_LEVEL_HIDDEN("hidden"),
    EVENT_PRIVACY_LEVEL_LOCKED("password protected"),
    EVENT_PRIVACY_LEVEL_PUBLIC("public"),
    EVENT_ACTION_DOWNLOAD("download"),
    EVENT_ACTION_CANCEL("cancel"),
    EVENT_ACTION_REMOVE("remove"),
    EVENT_ACTION_DELETE("delete"),
    EVENT_ACTION_OPEN("open"),
    EVENT_FILTER_APPLIED_BOOKMARKED("bookmark"),
    EVENT_FILTER_APPLIED_SPEAKER("speaker"),
    EVENT_FILTER_APPLIED_TRACK("track"),
    EVENT_FILTER_APPLIED_TAG("tag"),
    PROFILE_DISMISSED_ACTION("dismissed"),
    ALL_PROFILE_TYPE("all profile"),
    LOGIN_PROMPT("login prompt");

    /**
     * Assigned once in the constructor and returned unchanged by toString.
     */
    private String parameter;

    TrackedParameterValue(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public String toString() {
        return parameter;
    }
}
