/*
 * Builds Android Uri values for the app's REST, web and custom-scheme endpoints from one static
 * table keyed by UrlType. When the class loads, host strings are read from string resources and
 * refreshUrlMapping fills the shared urlMapper with the endpoints that need no event.
 * refreshEventSpecificUrlMapping later adds the endpoints that contain an event OID, and an empty
 * OID removes them again. Each instance wraps one Uri.Builder: a constructor seeds it from the
 * table or from a literal URL, and callers then chain path and query appends before build or
 * toString. Event-dependent types resolve only after the event refresh has run.
 */
package com.pelnenix.bearing.client.global.service;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Utility class that builds a URL from the multiple types available in {@link com.pelnenix.bearing.client.global.service.CompassUriBuilder.UrlType}
 * <p>
 * Note: For reference, a parsed {@link java.net.URL} has this structure:
 *      protocol://[user[:password]@]host[:port]/path
 * ?param1=value1&param2=value2
 * #fragment
 * <p>
 * Visual reference briefly displayed here:
 * "https://accounts.service.example/api/client/v3/events/99999999-9999-9999-9999-999999999999/authentication/access_token.json?code=abcd"
 * {@link java.net.URL#getProtocol()} - "https"
 * {@link java.net.URL#getUserInfo()} - null
 * {@link java.net.URL#getHost()} - "accounts.service.example"
 * {@link java.net.URL#getPort()} - -1
 * {@link java.net.URL#getPath()} - "/api/client/v3/events/99999999-9999-9999-9999-999999999999/authentication/access_token.json"
 * {@link java.net.URL#getFile()} - "/api/client/v3/events/99999999-9999-9999-9999-999999999999/authentication/access_token.json?code=abcd"
 * {@link java.net.URL#getRef()} - null
 * {@link java.net.URL#getQuery()} - "code=abcd"
 * <p>
 * {@link com.pelnenix.bearing.client.global.service.CompassUriBuilder#build()} - builds a {@link android.net.Uri}
 * {@link android.net.Uri.Builder#appendEncodedPath(String)} - adds a string to the PATH
 * {@link android.net.Uri.Builder#appendPath(String)} - adds a string to the PATH
 * {@link android.net.Uri.Builder#appendQueryParameter(String, String)} - appends <key>=<value> to the QUERY
 *
 */
public final class CompassUriBuilder {
    /**
     * Resolved once at class load through ApplicationDelegate.getContext(), so the context must
     * exist before this class is first touched. These values feed encodedAuthority in buildUrl, so
     * each one is used as the host part of a URL, not as a whole URL.
     */
    private static final String HUB_URL = ApplicationDelegate.getContext().getString(R.string.cc_hub_basesync);
    private static final String EVENT_CENTER_URL = ApplicationDelegate.getContext().getString(R.string.cc_event_center_basesync);
    private static final String ACCOUNTS_URL = ApplicationDelegate.getContext().getString(R.string.cc_hub_accounts);
    private static final String DIRECTORY_URL = ApplicationDelegate.getContext().getString(R.string.cc_events_host);
    private static final String CHAT_URL = ApplicationDelegate.getContext().getString(R.string.cc_chat);
    private static final String AUTHENTICATION_SERVICE_URL = ApplicationDelegate.getContext().getString( R.string.cc_authentication_service );
    private static final String ONLINE_EVENT_GUIDE_URL = ApplicationDelegate.getContext().getString(R.string.cc_online_event_guide);
    private static final String ATTENDEE_DIRECTORY_URL = ApplicationDelegate.getContext().getString(R.string.cc_attendee_directory_basesync);
    private static final String LIVE_QA_URL = ApplicationDelegate.getContext().getString( R.string.cc_live_qa_basesync );
    private static final String CLICK_URL = ApplicationDelegate.getContext().getString( R.string.cc_click);
    private static final String PROFILE_URL = ApplicationDelegate.getContext().getString( R.string.cc_profile_host);
    private static final String LOGIN_URL = ApplicationDelegate.getContext().getString( R.string.cc_login_portal);
    private static final String ANALYTICS_URL = ApplicationDelegate.getContext().getString( R.string.cc_analytics_host);
    private static final String POLLING_URL = ApplicationDelegate.getContext().getString( R.string.survey_polling_server);
    private static final String VERSIONS_URL = ApplicationDelegate.getContext().getString( R.string.cc_versions_host);
    private static final String GAME_URL = ApplicationDelegate.getContext().getString( R.string.cc_game_host);
    private static final String GES_URL = ApplicationDelegate.getContext().getString( R.string.cc_ges_host);

    /**
     * Inserted as the last segment of the supportcheck path when the version-check entry is built.
     */
    private static final String VERSION_CHECK_KEY = ApplicationDelegate.getContext().getString ( R.string.cc_version_check_key);

    // nx URL Scheme
    private static final String NX_URL = ApplicationDelegate.getContext().getString(R.string.cc_url_scheme);

    /**
     * The single mutable URI under construction. The field initializer matters: when init finds
     * nothing, it leaves this builder as it is, so later appends and build still run on an empty
     * builder.
     */
    private Uri.Builder builder = new Uri.Builder();
    /**
     * Set to true only when a constructor found a non-empty literal URL or a type present in
     * urlMapper.
     */
    private boolean initialized;

    /**
     * Key set of the most recently generated event map, kept so clearEventSpecificUrls knows which
     * urlMapper entries to remove. It stays null until the first event refresh.
     */
    private static Set<UrlType> eventSpecificUrls;

    public final static String TAG = CompassUriBuilder.class.getSimpleName();

    /**
     * Keys into urlMapper. A type yields a URL only after the refresh that puts it there has run;
     * otherwise init logs an error and the instance stays uninitialized.
     */
    public enum UrlType {
        NX_AUTHENTICATE_CALLBACK,
        NX_WEBVIEWDONE_CALLBACK,
        V3_CLIENT,
        V3_BASE_URL,
        V3_EVENT_FETCH_URL,
        V3_OAUTH_AUTHENTICATE_URL,
        V3_OAUTH_LOGOUT_URL,
        V3_AUTH_DELETE_ACCESS_TOKEN,
        V3_OAUTH_TOKEN_FETCH_URL,
        V3_OAUTH_USER_FETCH_URL,
        V3_EVENT_REQUEST_ATTENDANCE,
        V3_OAUTH_AUTHENTICATE_EVENT_URL,
        V3_REG_CODE_USER_PROFILE_URL,
        V3_USER_AVATAR_URL,
        V3_USER_HIDE_ON_ATTENDEE_LIST_URL,
        V3_CONTACT_SHARING_LIST_RECIEVED_ALL_URL,
        V3_CONTACT_SHARING_LIST_SHARED_URL,
        V3_CONTACT_SHARING_ACCEPT_URL,
        V3_CONTACT_SHARING_IGNORE_URL,
        V3_CONTACT_SHARING_SHARE_CONTACT_URL,
        V3_MY_SCHEDULE_LIST_ITEMS_URL,
        V3_MY_SCHEDULE_ADD_ITEM_URL,
        V3_MY_SCHEDULE_UPDATE_ITEM_URL,
        V3_MY_SCHEDULE_DELETE_ITEM_URL,
        V3_SESSION_UNREGISTRATION_URL,
        V3_MY_SCHEDULE_ADD_INVITEE_URL,
        V3_MY_SCHEDULE_UPDATE_INVITEE_URL,
        V3_SESSION_REGISTRATION_URL,
        V3_SYNC_NEW_UPDATED,
        V3_SYNC_DELETED,
        V3_SYNC_USER_AGGREGATE,
        V3_CHECK_EVENT_ACCESS,
        V3_BOOKMARK_URL,
        V3_RATING_URL,
        V3_DOCUMENT_VIEWER_URL,
        V3_NOTES_URL,
        V3_CHECKIN_URL,
        V3_SHARES_URL,
        V3_ATTENDEE_DIRECTORY_URL,
        V3_HAS_HIDDEN_ATTENDEES_URL,
        V3_ATTENDEE_VISIBILITY,
        V3_EVENT_THEME,
        V3_EVENT_SURVEYS,
        V3_PUSH_NOTIFICATIONS,
        V3_ACTIVITIY_FETCH_EXTRAS,
        V3_ONLINE_EVENT_GUIDE,
        V3_ONLINE_EVENT_GUIDE_POST,
        V3_PHOTO_UPLOAD_URL,
        V3_GALLERY_URL,
        V3_CHECK_CREDENTIALS,
        V3_SOCIAL_FEED,
        V3_MESSAGING_CHANNELS,
        V3_MESSAGING_SUBSCRIPTIONS,
        V3_MESSAGING_BLOCK,
        V3_MESSAGING_CARBON_COPY,
        V3_LIVE_QA_STATE,
        V3_LIVE_QA_MODERATOR_WEBVIEW,
        V3_SOCIAL_FEED_COMMENT_POST,
        V3_EXTERNAL_APPOINTMENT,
        V3_ATTENDEE_PROFILE,
        V3_CLICK,
        V3_LOGIN,
        V3_SECURE_LOGIN,
        V3_ANALYTICS,
        V3_SURVEY_POLLING,
        V3_APP_VERSION_CHECK,
        V3_GAME,
        V3_EVENT_LIST_DIRECTORY,
        V3_GLOBAL_EVENT_LIST_DIRECTORY,
        V3_ACTIVITY_FEED_POST
    }

    /**
     * Static table shared by all instances. Java runs static initializers in text order, so this
     * map must be declared before the static block and after the host constants. Moving either
     * would make refreshUrlMapping see a null map or null hosts.
     */
    private static HashMap <UrlType, String> urlMapper = new HashMap<>();
    static {
        refreshUrlMapping();
    }

    //===================================================================
    // Constructor(s)
    //===================================================================

    public CompassUriBuilder() {
        // Starts empty and uninitialized, so the caller can only fill it through the path and
        // query methods.
        builder = new Uri.Builder();
    }

    public CompassUriBuilder(UrlType type) {
        init(type);
    }

    public CompassUriBuilder(String url) {
        init(url);
    }

    /**
     * Every ":time" in the template is replaced by the formatted date. Uri.encode percent-encodes
     * reserved characters, so a formatted "12:30" becomes "12%3A30" and can sit safely inside a
     * query value. A null template skips the substitution, and init then leaves the instance
     * uninitialized.
     */
    public CompassUriBuilder(
        final String urlTemplate,
        final Date date) {
        String url = urlTemplate;
        if (url != null) {
            //1. encode the timestamp
            String encodedTimestamp = Uri.encode(DateUtility.formatDatetimeForRESTURL(date));
            String tempUrl = url.replace(":time", encodedTimestamp);
            //2. pass to init
            init(tempUrl);
        } else {
            init(url);
        }
    }

    /**
     * Parses a literal URL into a fresh builder. When the host provider is enabled, the string
     * first passes through substituteHost. A null or empty URL keeps the current builder and marks
     * the instance uninitialized.
     */
    private void init(String url) {
        if (!TextUtils.isEmpty(url)) {
            if(HostProviderManager.isEnabled()) {
                builder = Uri.parse(HostProviderManager.getProvider().substituteHost(url)).buildUpon();
            } else {
                builder = Uri.parse(url).buildUpon();
            }
            initialized = true;
        } else {
            initialized = false;
        }
    }

    /**
     * Copies the mapped URL into the builder, applying substituteHost whenever the provider is
     * enabled at construction time. Which host form the table holds was decided earlier, when the
     * mapping was refreshed.
     */
    private void init(final UrlType type) {
        if (urlMapper.containsKey(type)) {
            String url = urlMapper.get(type);
            if(HostProviderManager.isEnabled()) {
                builder = Uri.parse(HostProviderManager.getProvider().substituteHost(url)).buildUpon();
            } else {
                builder = Uri.parse(url).buildUpon();
            }
            initialized = true;
        } else {
            CCLogger.error(TAG, "CompassUriBuilder", String.format("could not resolve URL from type. type = %s", type));
            initialized = false;
        }
    }

    public boolean isInitialized(){
        return initialized;
    }

    public CompassUriBuilder(UrlType type, String eventOid) {
        this(type);

        // Only V3_CHECK_EVENT_ACCESS uses the OID: its mapped ".../client/v3/events" becomes
        // ".../client/v3/events/<oid>/check_access". Every other type ignores eventOid.
        if (type == UrlType.V3_CHECK_EVENT_ACCESS) {
            builder.appendPath(eventOid);
            builder.appendPath("check_access");
        }
    }

    /**
     * The sync types are present in urlMapper only after refreshEventSpecificUrlMapping. If they
     * are absent, this(type) has already logged, the check below fails and nothing is appended.
     */
    public CompassUriBuilder(UrlType type, String eventOid, Date lastSyncDate) {
        this(type);

        // is the type mapped to a URL?
        if (urlMapper.containsKey(type)) {
            // YES - append the event OID
            builder.appendPath(eventOid);

            // append 'action' to navigate event related to sync
            String urlPart = null;
            if (type == UrlType.V3_SYNC_NEW_UPDATED) {
                urlPart = "new_and_updated";
            } else if (type == UrlType.V3_SYNC_DELETED) {
                urlPart = "deleted";
            }
            builder.appendPath(urlPart);

            // append last sync time
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            // The date is rendered in UTC with the pattern above, and ".js" is added to it.
            // Locale.US keeps the digits ASCII on any device. appendPath then percent-encodes the
            // colons, so each ":" in the time goes out as %3A.
            builder.appendPath(DateUtility.localDateStringForDateAndFormat(lastSyncDate, format, DateFormatterConstants.UTC_TZ) + ".js");
        }
    }

    /**
     * Gets this application's OID from the string resources.
     */
    public static String getAppOid() {
        // Read from resources on every call. getHubSpecificUrls uses it for the event directory
        // path.
        Resources resources = ApplicationDelegate.getContext().getResources();
        return resources.getString(R.string.cc_application_oid);
    }

    /**
     * putAll overwrites entries with the same type. Calling this again after the host provider is
     * switched therefore swaps the event-independent URLs to the other host form and leaves event
     * entries untouched.
     */
    static void refreshUrlMapping() {
        // add the hub specific urls to the urlMapper
        HashMap<UrlType, String> hubSpecificUrls = getHubSpecificUrls();
        urlMapper.putAll(hubSpecificUrls);
    }

    /**
     * Builds every event-independent entry fresh on each call. The local map shadows the static
     * urlMapper by name, so its entries reach the shared table only through refreshUrlMapping's
     * putAll.
     */
    private static HashMap<UrlType, String> getHubSpecificUrls() {
        HashMap <UrlType, String> urlMapper = new HashMap <UrlType, String> ();
        String app_oid = getAppOid();

        // nx UrlScheme
        String nx_url = getNxAppOidBaseUrl();
        urlMapper.put(UrlType.NX_AUTHENTICATE_CALLBACK, buildUrl(nx_url, ApplicationDelegate.getContext().getString(R.string.cc_intent_filter_authentication_host), ""));
        urlMapper.put(UrlType.NX_WEBVIEWDONE_CALLBACK, buildUrl(nx_url, "nxwebviewdone", ""));

        // client_v3 api end points
        String scheme = "https";
        // V3_BASE_URL and V3_CLIENT differ only in the "client/v3/" path, and V3_CLIENT keeps its
        // trailing slash for callers that append to it.
        urlMapper.put(UrlType.V3_BASE_URL, buildUrl(scheme, getHubBaseUrl(), ""));
        urlMapper.put(UrlType.V3_CLIENT, buildUrl(scheme, getHubBaseUrl(), "client/v3/"));
        urlMapper.put(UrlType.V3_EVENT_FETCH_URL, buildUrl(scheme, getHubBaseUrl(),"client/v3/events"));
        urlMapper.put(UrlType.V3_OAUTH_AUTHENTICATE_URL, buildUrl(scheme, getAccountAuthBaseUrl(), "oauth/event_site/authorize"));
        urlMapper.put(UrlType.V3_EVENT_REQUEST_ATTENDANCE, buildUrl(scheme, getHubBaseUrl(), "client/v3/user/request_attendance"));
        urlMapper.put(UrlType.V3_OAUTH_LOGOUT_URL, buildUrl(scheme, getAccountAuthBaseUrl(), "oauth/logout"));
        urlMapper.put(UrlType.V3_OAUTH_TOKEN_FETCH_URL, buildUrl(scheme, getAccountAuthBaseUrl(), "oauth/access_token"));
        urlMapper.put(UrlType.V3_OAUTH_USER_FETCH_URL, buildUrl(scheme, getAccountAuthBaseUrl(), "oauth/user.json"));
        urlMapper.put(UrlType.V3_USER_AVATAR_URL, buildUrl(scheme, getAccountAuthBaseUrl(), "client/v3/user/avatar"));
        // The leading slash here is harmless. Because an authority is set, Uri.Builder makes every
        // path absolute, so "client/v3/events" and "/client/v3/events" give the same result.
        urlMapper.put(UrlType.V3_CHECK_EVENT_ACCESS, buildUrl(scheme, getHubBaseUrl(), "/client/v3/events"));
        urlMapper.put(UrlType.V3_PUSH_NOTIFICATIONS, buildUrl(scheme, getEventCenterBaseUrl(), "notifications"));
        urlMapper.put(UrlType.V3_LOGIN, buildUrl(scheme, getLoginUrl(), ""));
        urlMapper.put(UrlType.V3_ANALYTICS, buildUrl(scheme, getAnalyticsUrl(), "/"));
        urlMapper.put(UrlType.V3_APP_VERSION_CHECK, buildUrl(scheme, getAppVersionCheckUrl(), String.format("supportcheck/%s", VERSION_CHECK_KEY)));
        urlMapper.put(UrlType.V3_EVENT_LIST_DIRECTORY, buildUrl(scheme, getDirectoryUrl(), String.format("api/client/event_directory/%s/directory", app_oid)));
        urlMapper.put(UrlType.V3_GLOBAL_EVENT_LIST_DIRECTORY, buildUrl(scheme, getGlobalEventSearchUrl(), "/v1/events"));
        urlMapper.put(UrlType.V3_ATTENDEE_VISIBILITY, buildUrl(scheme, getAccountAuthBaseUrl(), "client/v3/user/attendee_profile"));

        return urlMapper;
    }

    private static String buildUrl(String scheme, String host, String path) {
        return new Uri.Builder().scheme(scheme).encodedAuthority(host).path(path).build().toString();
    }

    /**
     * This takes an event's OID and builds up the event-specific URLs then populates the URL mapper with it
     *
     * There are two modes for using this call:
     * One is to pass the OID of the event for which to regenerate the URLs
     * Another is to pass an empty OID, the event specific URLs will clear from the map if they previously existed
     *
     * @param eventOid the event's OID, or an empty value to clear the event specific URLs
     */
    public static void refreshEventSpecificUrlMapping(String eventOid) {
        // A null or empty OID switches this call to clearing mode: the event entries are removed
        // and nothing is generated.
        if (TextUtils.isEmpty(eventOid)) {
            clearEventSpecificUrls();
            return;
        }

        // create a map of event specific URLs from the given eventOid and store it
        HashMap <UrlType, String> eventSpecificUrls = generateEventSpecficUrls(eventOid);
        // The keys are the same for every event, so switching events overwrites each event URL in
        // place rather than accumulating entries.
        urlMapper.putAll(eventSpecificUrls);
    }

    /**
     * Builds one entry per event type, with the OID formatted into the path. Several types share
     * one URL: all schedule add, update, delete and invitee types point at schedule_items, and
     * both session registration types point at scheduled_activities. Changing one of these paths
     * may therefore call for changing its siblings.
     */
    private static HashMap<UrlType, String> generateEventSpecficUrls(String eventOid) {
        HashMap <UrlType, String> eventSpecificUrls = new HashMap <UrlType, String>();
        String scheme = "https";
        
        // event-specific v3 API end points
        eventSpecificUrls.put(UrlType.V3_OAUTH_AUTHENTICATE_EVENT_URL, buildUrl(scheme, getAccountAuthBaseUrl(), String.format("oauth/event_site/%s/authorize", eventOid)));    
        eventSpecificUrls.put(UrlType.V3_CONTACT_SHARING_LIST_RECIEVED_ALL_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/contacts/list_received/all", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_CONTACT_SHARING_LIST_SHARED_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/contacts/list_shared", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_CONTACT_SHARING_ACCEPT_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/contacts/accept", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_CONTACT_SHARING_IGNORE_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/contacts/ignore", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_CONTACT_SHARING_SHARE_CONTACT_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/contacts/share_contact", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_MY_SCHEDULE_LIST_ITEMS_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/schedule_items", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_MY_SCHEDULE_ADD_ITEM_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/schedule_items", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_SESSION_REGISTRATION_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/scheduled_activities", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_MY_SCHEDULE_UPDATE_ITEM_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/schedule_items", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_MY_SCHEDULE_ADD_INVITEE_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/schedule_items", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_MY_SCHEDULE_DELETE_ITEM_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/schedule_items", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_SESSION_UNREGISTRATION_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/scheduled_activities", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_MY_SCHEDULE_UPDATE_INVITEE_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/schedule_items", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_NOTES_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/notes", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_CHECKIN_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/checkins", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_SHARES_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/shares", "client/v3/user/events", eventOid)));

        // attendee directory api end point
        eventSpecificUrls.put(UrlType.V3_ATTENDEE_DIRECTORY_URL, buildUrl(scheme, getAttendeeDirectoryBaseUrl(), String.format("attendee_directory/%s/sync", eventOid)));
        eventSpecificUrls.put(UrlType.V3_HAS_HIDDEN_ATTENDEES_URL, buildUrl(scheme, getAttendeeDirectoryBaseUrl(), String.format("attendee_directory/%s/has_hidden", eventOid)));
        
        // event-specific event center API end points
        eventSpecificUrls.put(UrlType.V3_EVENT_THEME, buildUrl(scheme, getEventCenterBaseUrl(), String.format("api/client/events/%s/theme", eventOid)));
        eventSpecificUrls.put(UrlType.V3_EVENT_SURVEYS, buildUrl(scheme, getEventCenterBaseUrl(), String.format("api/client/events/%s/surveys", eventOid)));
        eventSpecificUrls.put(UrlType.V3_BOOKMARK_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/bookmarks", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_RATING_URL, buildUrl(scheme, getHubBaseUrl(), String.format("%s/%s/ratings", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_SYNC_USER_AGGREGATE, buildUrl(scheme, getHubBaseUrl(), String.format("client/v3/user/event/%s/aggregate", eventOid)));

        // EVENT CENTER API endpoints
        eventSpecificUrls.put(UrlType.V3_DOCUMENT_VIEWER_URL, buildUrl(scheme, getEventCenterBaseUrl(), String.format("e/%s/documents/named", eventOid)));
        eventSpecificUrls.put(UrlType.V3_SYNC_NEW_UPDATED, buildUrl(scheme, getEventCenterBaseUrl(), String.format("e/%s", eventOid)));        
        eventSpecificUrls.put(UrlType.V3_SYNC_DELETED, buildUrl(scheme, getEventCenterBaseUrl(), String.format("e/%s", eventOid)));
        
        // Additional Activity fields
        eventSpecificUrls.put(UrlType.V3_ACTIVITIY_FETCH_EXTRAS, buildUrl(scheme, getHubBaseUrl(), String.format("client/v3/events/%s/activities.json", eventOid)));

        // The short name is captured at refresh time, so selecting another event needs another
        // refresh. With no selected event, the short-name segment is empty.
        Event selectedEvent = com.pelnenix.bearing.client.model.Event.getSelectedEvent();
        String shortName = (selectedEvent != null) ? selectedEvent.getShortName() : "";
        
        // Online Event Guide
        eventSpecificUrls.put(UrlType.V3_ONLINE_EVENT_GUIDE, buildUrl(scheme, getOnlineEventGuideBaseUrl(), String.format("/%s" , shortName)));
        eventSpecificUrls.put(UrlType.V3_ONLINE_EVENT_GUIDE_POST, buildUrl(scheme, getOnlineEventGuideBaseUrl(), String.format("/%s/post/" , shortName)));
        eventSpecificUrls.put(UrlType.V3_PHOTO_UPLOAD_URL, buildUrl(scheme, getHubBaseUrl(), String.format("client/v3/user/events/%s/photos", eventOid)));
        eventSpecificUrls.put(UrlType.V3_GALLERY_URL, buildUrl(scheme, getHubBaseUrl(), String.format("client/v3/user/events/%s/photos/for_entity/Activity/", eventOid)));
        eventSpecificUrls.put(UrlType.V3_CHECK_CREDENTIALS, buildUrl(scheme, getHubBaseUrl(), String.format("oauth/%s/check.json", eventOid)));
        eventSpecificUrls.put(UrlType.V3_REG_CODE_USER_PROFILE_URL, buildUrl(scheme, getAccountAuthBaseUrl(), String.format("registrations/%s/profile", eventOid)));
        eventSpecificUrls.put(UrlType.V3_SOCIAL_FEED, buildUrl(scheme, getHubBaseUrl(), String.format("/client/v3/user/events/%s/social_connections", eventOid)));
        eventSpecificUrls.put(UrlType.V3_MESSAGING_CHANNELS, buildUrl(scheme, getChatBaseUrl(), String.format("/api/e/%s/chat/channels", eventOid)));
        eventSpecificUrls.put(UrlType.V3_MESSAGING_SUBSCRIPTIONS, buildUrl(scheme, getChatBaseUrl(), String.format("/api/e/%s/chat/subscriptions", eventOid)));
        eventSpecificUrls.put(UrlType.V3_MESSAGING_BLOCK, buildUrl(scheme, getChatBaseUrl(), String.format("/api/e/%s/chat/block", eventOid)));
        eventSpecificUrls.put(UrlType.V3_MESSAGING_CARBON_COPY, buildUrl(scheme, getChatBaseUrl(), String.format("/api/e/%s/chat/publish", eventOid)));
        eventSpecificUrls.put(UrlType.V3_USER_HIDE_ON_ATTENDEE_LIST_URL, buildUrl(scheme, getHubBaseUrl(), String.format("client/v3/events/%s/attendee_directory", eventOid)));
        eventSpecificUrls.put(UrlType.V3_LIVE_QA_STATE, buildUrl(scheme, getAuthenticationServiceUrl(), String.format("questions/events/%s/periods", eventOid)));
        eventSpecificUrls.put(UrlType.V3_LIVE_QA_MODERATOR_WEBVIEW, buildUrl(scheme, getLiveQaUrl(), String.format("%s/questions", eventOid)));
        eventSpecificUrls.put(UrlType.V3_SOCIAL_FEED_COMMENT_POST,buildUrl(scheme, getAccountAuthBaseUrl(), String.format("client/v3/user/events/%s/shares/", eventOid)));
        eventSpecificUrls.put(UrlType.V3_EXTERNAL_APPOINTMENT, buildUrl(scheme, getDirectoryUrl(), String.format("%s/%s/external_appointments", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_ATTENDEE_PROFILE, buildUrl(scheme, getProfileUrl(), String.format("%s/%s", "events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_CLICK, buildUrl(scheme, getClickUrl(), null));
        // Taken as the polling host string plus "/", without the https scheme that buildUrl adds.
        // Its form therefore depends entirely on the resource value or the token.
        eventSpecificUrls.put(UrlType.V3_SURVEY_POLLING, String.format("%s/", getSurveyPollingUrl()));
        eventSpecificUrls.put(UrlType.V3_GAME, buildUrl(scheme, getGameUrl(), String.format("/games/%s", eventOid)));
        eventSpecificUrls.put(UrlType.V3_ACTIVITY_FEED_POST, buildUrl(scheme, getDirectoryUrl(), String.format("%s/%s/shares", "client/v3/user/events", eventOid)));
        eventSpecificUrls.put(UrlType.V3_SECURE_LOGIN, buildUrl(scheme, getLoginUrl(), String.format("event/%s/login", eventOid)));
        eventSpecificUrls.put(UrlType.V3_AUTH_DELETE_ACCESS_TOKEN, buildUrl(scheme, getAccountAuthBaseUrl(), String.format("api/v3/events/%s/authentication/access_token", eventOid)));
        
        // Records exactly which keys this refresh added, so clearEventSpecificUrls can remove them
        // later. The set is a view of this local map, the same map the caller merges into
        // urlMapper.
        CompassUriBuilder.eventSpecificUrls = eventSpecificUrls.keySet();

        return eventSpecificUrls;
    }//generateURls

    /**
     * Removes each recorded key from urlMapper, then empties the recorded set. It does nothing
     * before the first generation. Types put in by getHubSpecificUrls are never in the set, so
     * they survive a clear.
     */
    static void clearEventSpecificUrls() {
        // clean up the event specific URLs
        if (eventSpecificUrls != null) {
            for (UrlType key : eventSpecificUrls) 
                urlMapper.remove(key);
            eventSpecificUrls.clear();
        }//if
    }

    /**
     * When the host provider is enabled, this and the other host getters return a fixed bracketed
     * token as the authority instead of the resource host. init passes each mapped URL through
     * substituteHost while the provider is enabled. The choice is frozen into urlMapper whenever a
     * refresh runs.
     */
    private static String getEventCenterBaseUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<v3>";
        }
        return EVENT_CENTER_URL;
    }

    /**
     * Unlike the host getters, the custom scheme has no provider branch, so the callback URLs
     * never change with the provider state.
     */
    private static String getNxAppOidBaseUrl() {
        return NX_URL;
    }

    private static String getHubBaseUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<hub>";
        }
        return HUB_URL;
    }

    private static String getAccountAuthBaseUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<accounts>";
        }
        return ACCOUNTS_URL;
    }

    private static String getOnlineEventGuideBaseUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<oeg>";
        }
        return ONLINE_EVENT_GUIDE_URL;
    }

    private static String getChatBaseUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<chat>";
        }
        return CHAT_URL;
    }

    private static String getAttendeeDirectoryBaseUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<attendeedirectory>";
        }
        return ATTENDEE_DIRECTORY_URL;
    }

    private static String getAuthenticationServiceUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<svc>";
        }
        return AUTHENTICATION_SERVICE_URL;
    }

    private static String getLiveQaUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<questions>";
        }
        return LIVE_QA_URL;
    }

    private static String getClickUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<click>";
        }
        return CLICK_URL;
    }

    private static String getDirectoryUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<directory>";
        }
        return DIRECTORY_URL;
    }

    private static String getProfileUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<profile>";
        }
        return PROFILE_URL;
    }

    private static String getLoginUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<login>";
        }
        return LOGIN_URL;
    }

    private static String getAnalyticsUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<analytics>";
        }
        return ANALYTICS_URL;
    }

    private static String getSurveyPollingUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<polling>";
        }
        return POLLING_URL;
    }

    private static String getGameUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<game>";
        }
        return GAME_URL;
    }

    private static String getGlobalEventSearchUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<globaleventsearch>";
        }
        return GES_URL;
    }

    /**
     * Used only for V3_APP_VERSION_CHECK, which is built together with the other event-independent
     * entries.
     */
    private static String getAppVersionCheckUrl() {
        if(HostProviderManager.isEnabled()) {
            return "<versions>";
        }

        return VERSIONS_URL;
    }


    /**
     * Appends text that is already encoded without re-encoding it, so any "/" inside adds several
     * segments. appendPath instead encodes its argument as one segment.
     */
    public CompassUriBuilder appendEncodedPath(String newPath) {
        builder.appendEncodedPath(newPath);
        return this;
    }

    public CompassUriBuilder appendPath(String newPath) {
        builder.appendPath(newPath);
        return this;
    }

    /**
     * Key and value are both encoded. Calling this twice with one key adds a second pair rather
     * than replacing the first.
     */
    public CompassUriBuilder appendQueryParameter(String key, String value) {
        builder.appendQueryParameter(key, value);
        return this;
    }

    /**
     * The builder is not reset, so later appends extend the same URI and appear in any later
     * build.
     */
    public Uri build() {
        return builder.build();
    }

    @Override
    public String toString() {
        // Builds a fresh Uri from the current state each time, so the string reflects every append
        // made so far.
        return builder.build().toString();
    }

    /**
     * Replaces the whole path, discarding the one taken from the template or table. It returns
     * void, so it cannot be chained.
     */
    @Deprecated
    public void encodedPath(String encodedPath) {
        builder.encodedPath(encodedPath);
    }

    /**
     * Chainable form of encodedPath, with the same full-path replacement.
     */
    public CompassUriBuilder _encodedPath(String encodedPath) {
        builder.encodedPath(encodedPath);
        return this;
    }

    //===================================================================
    // Convenience Static methods
    //===================================================================

    public static String buildOEGDetailPageUrl(String tableName, String entityOid) {
        // Returns null when the table name has no model class. Otherwise it yields OEG/<short
        // name>/<class>/<oid>, lowercasing the class with Locale.US so that no device locale
        // alters letters. For example, "Exhibitor" becomes "exhibitor". V3_ONLINE_EVENT_GUIDE must
        // already be mapped by an event refresh.
        String modelClassName = EntityMetadata.modelClassNameForTableName(tableName);
        
        if (modelClassName == null) { return null; }
        
        return new CompassUriBuilder(UrlType.V3_ONLINE_EVENT_GUIDE)
            .appendPath(modelClassName.toLowerCase(Locale.US))
            .appendPath(entityOid)
        .toString();
    }

    public static String getSurveyRespondentUrl(String surveyGoUid) {
        if (TextUtils.isEmpty(surveyGoUid)) { return null; }
        
        CompassUriBuilder builder = new CompassUriBuilder(UrlType.V3_EVENT_FETCH_URL);
        
        builder.appendPath(surveyGoUid)
            .appendPath("respondents");
        return builder.toString();
    }

    public static String getSocialShareUrl(String uid) {
        // Appends the uid as one encoded segment after the OEG post path.
        // V3_ONLINE_EVENT_GUIDE_POST exists only after refreshEventSpecificUrlMapping has run.
        CompassUriBuilder builder =  new CompassUriBuilder(UrlType.V3_ONLINE_EVENT_GUIDE_POST);
        builder.appendPath(uid);
        return builder.toString();
    }

}
