/*
 * Maps event records, from the events table or from server JSON, onto the property map inherited
 * from SyncObject, and keeps the app-wide selected event as a static JSON snapshot.
 * propertyNamesAndTypes drives both toJSON and fromJSON, so getSelectedEvent rebuilds a fresh
 * Event from that snapshot on every call. The setSelectedEvent overloads and updateSelectedEvent
 * store a snapshot and then call selectedEventDidChange. That method broadcasts the old and new
 * oids and re-points storage, the user, the HTTP client, URL mapping and scheduling polling at the
 * new event. Date getters read stored strings in the event's own time zone, and hasStarted,
 * hasEnded and isTimeWithinEventWindow build on them, switching to the datetime fields when the
 * NEW_ATTENDEE_EXPERIENCE feature is listed. Static finders query by criteria, and save also
 * pushes an app-index entry for the event.
 */
package com.pelnenix.bearing.client.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.guide.util.GuideHelper;
import com.pelnenix.bearing.client.eventguide.schedule.service.SessionSchedulingPollingManager;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.client.util.resource.loadable.ListLoadable;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows live in the APP database context under the "events" table; Parcelable support is delegated
 * to SyncObject through the private parcel constructor and CREATOR.
 */
@DBContext(DBContext.DBContextType.APP)
@DatabaseTable(tableName = "events")
public class Event extends SyncObject implements Parcelable {

    public static final String TAG = Event.class.getSimpleName();
    /**
     * One formatter shared by every Event: getDateFormatter resets its time zone on each call, so
     * it always carries the zone of the event that asked for it last.
     */
    private static final SimpleDateFormat EVENT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Holds a JSON copy of the selected event, not an Event instance, and null when nothing is
     * selected. Changes made to an Event returned by getSelectedEvent do not reach this snapshot
     * until that Event is passed back to one of the setters.
     */
    protected static JSONObject _selectedEvent = null;

    /**
     * Gates the diagnostic logging in the selection methods; with false those log calls never run.
     */
    private static final Boolean DEBUG = false;

    public Event() {
    }

    /**
     * Extends the parent's ordered name-to-type map with every event column. A new map is built on
     * each call, and propertyNames and propertyType call it every time. The type decides how
     * toJSON and fromJSON move each key: Boolean and Long keep their types, and every other type,
     * Date included, travels as a string.
     */
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes()
    {
        LinkedHashMap<String, Class<?>> httpMappings = super.propertyNamesAndTypes();
        httpMappings.put("name", String.class);
        httpMappings.put("short_name", String.class);
        httpMappings.put("event_description", String.class);
        httpMappings.put("time_zone", String.class);
        httpMappings.put("start_date", String.class);
        httpMappings.put("end_date", String.class);
        httpMappings.put("start_datetime", String.class);
        httpMappings.put("end_datetime", String.class);
        httpMappings.put("sync_url", String.class);
        httpMappings.put("database_url", String.class);
        httpMappings.put("database_size", String.class);
        httpMappings.put("asset_packages", String.class);
        httpMappings.put("event_directory_icon_url", String.class);
        httpMappings.put("event_url", String.class);
        httpMappings.put("api_url", String.class);
        httpMappings.put("event_thumb_url", String.class);
        httpMappings.put("features", String.class);
        httpMappings.put("invite_only", Boolean.class);
        httpMappings.put("locality", String.class);
        httpMappings.put("venue", String.class);
        httpMappings.put("published", Boolean.class);
        httpMappings.put("is_private", Boolean.class);
        httpMappings.put("is_hidden", Boolean.class);
        httpMappings.put("cc_branding", Boolean.class);
        httpMappings.put("checkin_disabled", Boolean.class);
        httpMappings.put("rating_disabled", Boolean.class);
        httpMappings.put("activity_scheduling_disabled", Boolean.class);
        httpMappings.put("is_downloaded", Boolean.class);
        httpMappings.put("event_secret", String.class);
        httpMappings.put("feeds", String.class);
        httpMappings.put("last_update", Date.class);
        httpMappings.put("game_settings_url", String.class);
        // The only Long property; fromJSON copies it even when it is absent, in which case it
        // becomes 0.
        httpMappings.put("inactive_limit_seconds", Long.class);
        httpMappings.put("default_home", String.class);
        httpMappings.put("content_mode", String.class);
        httpMappings.put("compliance", String.class);
        httpMappings.put("attendee_attachments_api", String.class);
        httpMappings.put("appointment_mode", String.class);
        httpMappings.put("session_capacity_integration_enabled", Boolean.class);
        httpMappings.put("login_required", Boolean.class);

        return httpMappings;
    }

    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    /**
     * Rebuilds an Event from the stored snapshot each time, so callers get an independent object;
     * with no selection fromJSON receives null and this returns null.
     */
    public static synchronized Event getSelectedEvent() {
        Event event = Event.fromJSON(getSelectedEventJSON());

        return event;
    }

    public static synchronized JSONObject getSelectedEventJSON() {
        return _selectedEvent;
    }

    /**
     * Wraps the thumbnail URL, already resolved through getAsUrl, in a loadable bound to the APP
     * database context.
     */
    public ListLoadable getEventIcon() {
        String eventThumbUrl = this.getEventThumbUrl();
        ListLoadable image = new ListLoadable(eventThumbUrl, DBContext.DBContextType.APP);

        return image;
    }

    /**
     * Stores a copy of <b>value</b> as the selected event and posts an
     * "eventDidChange" notification. A null value clears the selected event,
     * posting the notification only if one was selected.
     * @param value
     * The new selectedEvent value
     */
    @Deprecated
    public static void setSelectedEvent(final JSONObject value) {

        if (Event.DEBUG) {
            CCLogger.log(TAG, "setSelectedEvent", String.format("event = %s", value));
        }

        // Read before the snapshot is replaced, so the notification can carry both the old and the
        // new oid.
        String previousOid = Event.getSelectedEventOid();
        String updateOid = null;

        if (null != value) {

            // optString gives "" rather than null when the JSON has no "oid", so the new id sent
            // out may be empty.
            updateOid = value.optString("oid");

            try {
                // Both branches serialize the value and parse it again, so later edits to the
                // caller's JSONObject do not leak into the stored selection. If parsing fails, the
                // old snapshot stays in place, but the change notification below is still posted.
                JSONObject copy = value instanceof JSONObject ? new JSONObject(JSONObjectInstrumentation.toString(value)) : new JSONObject(value.toString());
                _selectedEvent = copy;
            }
            catch(JSONException e) {

            }

            // Passes false as the local flag, so selectedEventDidChange skips the theme and
            // metadata cache refresh on this path.
            Event.selectedEventDidChange(false, previousOid, updateOid);
        }
        else if (null != Event._selectedEvent) {

            // A null value only clears and notifies when something was selected; clearing an empty
            // selection posts nothing.
            Event._selectedEvent = null;

            Event.selectedEventDidChange(false, previousOid, null);
        }
    }

    /**
     * Fetches an event from the database and sets it as the selected
     * event, if it was not already considered the selected event. If
     * it was already the selected the event, no action is taken.
     * <br><br><b>Sends the event did change notification if an update
     * was actually made.</b>
     *
     * @param eventOid The OID of the event to select
     */
    @Deprecated
    public static void setSelectedEvent(String eventOid) {

        if (Event.DEBUG) {
            CCLogger.log(TAG, "setSelectedEvent", String.format("selecting eventOid = %s", eventOid));
        }

        // A null or empty oid is ignored without touching the current selection.
        if (TextUtils.isEmpty(eventOid)) {
            return;
        }

        // Reselecting the current event costs no database lookup and posts no notification.
        if (null != Event.getSelectedEventOid() && Event.getSelectedEventOid().equals(eventOid)) {
            return;
        }

        // Only an event found in the database and marked downloaded gets selected; otherwise the
        // call does nothing silently.
        Event event = SyncObject.findFirstByOid(Event.class, eventOid);
        if ((null != event) && (event.isDownloaded())) {
            Event.setSelectedEvent(event);
        }
    }

    /**
     * Sets the given event as the selected event, if the event is
     * different from the currently selected event.
     * <br><br><b>Sends the event did change notification if an update
     * was actually made.</b>
     *
     * @param event The event to make the selected event
     * @return true if an update occurred, false otherwise
     */
    @Deprecated
    public static boolean updateSelectedEvent(final Event event) {
        if (event == null) {
            return false;
        }

        // sameAs comes from SyncObject; the comparison runs against a fresh copy rebuilt from the
        // snapshot.
        Event selectedEvent = Event.getSelectedEvent();

        if (selectedEvent != null && event.sameAs(selectedEvent)) {
            // For the same event the snapshot is refreshed with the new field values, but no
            // change notification is sent.
            Event._selectedEvent  = event.toJSON(); // Still updates the JSON object
            return false;
        }

        // selectedEventDidChange will be posted
        Event.setSelectedEvent(event);

        // Reached only after setSelectedEvent(Event) has stored the event and posted the
        // notification.
        return true;
    }

    /**
     * Sets <b>event</b> as the selected event (null clears it) and
     * posts an "eventDidChange" notification.
     * @param event
     * The new selectedEvent value
     */
    @Deprecated
    public static void setSelectedEvent(final Event event) {

        if (Event.DEBUG) {
            CCLogger.log(TAG, "setSelectedEvent", String.format("event = %s", event));
        }

        // save off previous event Oid for notification
        String previousEventId = Event.getSelectedEventOid();

        // Now we make the current selected event
        if (null != event) {
            // Stores a JSON snapshot, so later edits to this Event object are not seen by
            // getSelectedEvent.
            Event._selectedEvent = event.toJSON();
        }
        else {
            Event._selectedEvent = null;
        }

        // true here means that, when a new event is set, selectedEventDidChange also refreshes the
        // theme JSON and invalidates the entity metadata cache.
        boolean localEventChange = true;

        if(event != null) {
            Event.selectedEventDidChange(localEventChange, previousEventId, event.getOid());
        }
        else {
            Event.selectedEventDidChange(localEventChange, previousEventId, null);
        }
    }

/*************************************************************************************
 * Event Object helper methods to obtain getter values of for core objects.
 *************************************************************************************/

    public TimeZone timeZone() {
        // Returns null when no zone is stored, instead of handing a null ID to TimeZone. Other
        // methods here call TimeZone.getTimeZone directly, which yields GMT for an ID it does not
        // recognize.
        if (null != this.getTimeZone()) {
            return TimeZone.getTimeZone(this.getTimeZone());
        }
        return null;
    }


    public List<String> getFeatures() {
        // Read back as a list through the parent's getAsList; the two setters store either a list
        // or a raw string under the same key.
        return this.getAsList("features");
    }

    public void setFeatures(List<String> value) {
        this.put("features", value);
    }

    public void setFeatures(String value) {
        this.put("features", value);
    }

    public String getName() {
        return this.getAsString("name");
    }

    public void setName(String value) {
        this.put("name", value);
    }


    public String getShortName() {
        return this.getAsString("short_name");
    }

    public void setShortName(String value) {
        this.put("short_name", value);
    }


    public String getEventDescription() {
        return this.getAsString("event_description");
    }

    public void setEventDescription(String value) {
        this.put("event_description", value);
    }


    public String getTimeZone() {
        return this.getAsString("time_zone");
    }

    public void setTimeZone(String value) {
        this.put("time_zone", value);
    }

    /**
     * Returns the shared static formatter with its zone set to this event's zone, using the
     * date-only pattern yyyy-MM-dd. The instance is not copied, so a later call for another event
     * changes the zone under any earlier caller.
     */
    public SimpleDateFormat getDateFormatter() {
        TimeZone timezone = TimeZone.getTimeZone(this.getTimeZone());
        EVENT_DATE_FORMAT.setTimeZone(timezone);
        return EVENT_DATE_FORMAT;
    }

    /**
     * Parses the date-only string under key in the event's zone. On a ParseException it falls back
     * to getStartDate, even when key is "end_date", so an unparsable end date gives a calendar at
     * the start date.
     */
    private Calendar getCalendar(String key) {
        Date startDate;
        try {
            SimpleDateFormat format = this.getDateFormatter();
            startDate = format.parse(this.getAsString(key));
        } catch (ParseException e) {
            startDate = this.getStartDate();
        }

        TimeZone timezone = TimeZone.getTimeZone(this.getTimeZone());
        // The calendar is created in the event's zone, so its fields (day, hour) are read in that
        // zone and not the device's.
        Calendar startDateCal = Calendar.getInstance(timezone);
        startDateCal.setTime(startDate);
        return startDateCal;
    }

    public Calendar getStartCalendar() {
        return this.getCalendar("start_date");
    }

    /**
     * The same stored "start_date" string is read through getDate with the event's zone here and
     * with UTC in getStartDateUtc, so the two instants can differ by the zone's offset.
     */
    public Date getStartDate() {

        TimeZone timezone = TimeZone.getTimeZone(this.getTimeZone());
        return this.getDate("start_date", timezone);
    }

    public Date getStartDateUtc() {

        return this.getDate("start_date", TimeZone.getTimeZone("UTC"));
    }

    public void setStartDate(Date value) {

        // Stores whatever string the date helper's formatForDbDateOnly produces for value, not the
        // Date itself.
        String dateString = this.getDateHelper().formatForDbDateOnly(value);
        this.put("start_date", dateString);
    }

    public void setStartDate(String value) {

        this.put("start_date", value);
    }

    public Date getEndDate() {

        TimeZone timezone = TimeZone.getTimeZone(this.getTimeZone());
        return this.getDate("end_date", timezone);
    }

    public Date getEndDateUtc() {

        return this.getDate("end_date", TimeZone.getTimeZone("UTC"));
    }

    public Calendar getEndCalendar() {
        return this.getCalendar("end_date");
    }

    public void setEndDate(Date value) {

        String dateString = this.getDateHelper().formatForDbDateOnly(value);
        this.put("end_date", dateString);
    }

    public void setEndDate(String value) {

        this.put("end_date", value);
    }

    public Date getStartDatetime() {

        // The quoted 'Z' is a literal character in the pattern and carries no zone information, so
        // the event's zone argument decides which instant the string means.
        return DateUtility.stringToDate("yyyy-MM-dd'T'HH:mm:ss'Z'", this.getAsString("start_datetime"), TimeZone.getTimeZone(this.getTimeZone()));
    }

    public void setStartDatetime(Date value) {

        // Stored in the string form produced by formatDatetimeForRESTURL, which getStartDatetime
        // later parses back.
        String dateTimeString = DateUtility.formatDatetimeForRESTURL(value);
        this.put("start_datetime", dateTimeString);
    }

    public void setStartDatetime(String value) {

        this.put("start_datetime", value);
    }

    public Date getEndDatetime() {

        return DateUtility.stringToDate("yyyy-MM-dd'T'HH:mm:ss'Z'", this.getAsString("end_datetime"), TimeZone.getTimeZone(this.getTimeZone()));
    }

    public void setEndDatetime(Date value) {

        String dateTimeString = DateUtility.formatDatetimeForRESTURL(value);
        this.put("end_datetime", dateTimeString);
    }

    public void setEndDatetime(String value) {

        this.put("end_datetime", value);
    }

    public String getSyncUrl() {
        // The URL-valued properties (sync_url, event_url, api_url, event_thumb_url) go through
        // getAsUrl, while database_url and the other links are returned as plain strings.
        return this.getAsUrl("sync_url");
    }

    public void setSyncUrl(String value) {
        this.put("sync_url", value);
    }

    public String getDatabaseUrl() {
        return this.getAsString("database_url");
    }

    public void setDatabaseUrl(String value) {
        this.put("database_url", value);
    }

    public String getDatabaseSize() {
        return this.getAsString("database_size");
    }

    public void setDatabaseSize(String value) {
        this.put("database_size", value);
    }

    public String getAssetPackages() {
        return this.getAsString("asset_packages");
    }

    public void setAssetPackages(String value) {
        this.put("asset_packages", value);
    }

    public String getEventDirectoryIconUrl() {
        return this.getAsString("event_directory_icon_url");
    }

    public void setEventDirectoryIconUrl(String value) {
        this.put("event_directory_icon_url", value);
    }

    public String getEventUrl() {
        return this.getAsUrl("event_url");
    }

    public void setEventUrl(String value) {
         this.put("event_url", value);
    }

    public String getApiUrl() {
        return this.getAsUrl("api_url");
    }

    public void setApiUrl(String value) {
         this.put("api_url", value);
    }

    public String getEventThumbUrl() {
        return this.getAsUrl("event_thumb_url");
    }

    public void setEventThumbUrl(String value) {
         this.put("event_thumb_url", value);
    }

    public Boolean isInviteOnly() {
        return this.getAsBoolean("invite_only");
    }

    public void setInviteOnly(Boolean value) {
        this.put("invite_only", value);
    }

    public void setLocality(String value) {
        this.put("locality", value);

    }

    public String getLocality() {
        return this.getAsString("locality");
    }

    public String getVenue() {
        return this.getAsString("venue");
    }

    public void setVenue(String venue) {
        this.put("venue", venue);
    }

    /**
     * No separate preview column exists: preview is the negation of "published", and setPreview
     * writes the negated value into published.
     */
    public Boolean isPreview() {
        return !this.getPublished();
    }

    public void setPreview(Boolean value) {
        this.setPublished(!value);
    }

    public Boolean getPublished() {
        return this.getAsBoolean("published");
    }

    public void setPublished(Boolean value) {
        this.put("published", value);
    }

    public Boolean getIsPrivate() {
        return this.getAsBoolean("is_private");
    }

    public void setIsPrivate(Boolean value) {
        this.put("is_private", value);
    }

    public Boolean getCcBranding() {
        return this.getAsBoolean("cc_branding");
    }

    public void setCcBranding(Boolean value) {
        this.put("cc_branding", value);
    }

    public Boolean isCheckinEnabled() {
        // The enabled checks negate the stored "disabled" flags, so the column keeps the disabled
        // sense and these methods invert it.
        return !this.getAsBoolean("checkin_disabled");
    }

    public Boolean getCheckinDisabled() {
        return this.getAsBoolean("checkin_disabled");
    }

    public void setCheckinDisabled(Boolean value) {
        this.put("checkin_disabled", value);
    }

    public Boolean isRatingEnabled() {
        return !this.getAsBoolean("rating_disabled");
    }

    public Boolean getRatingDisabled() {
        return this.getAsBoolean("rating_disabled");
    }

    public void setRatingDisabled(Boolean value) {
        this.put("rating_disabled", value);
    }

    public Boolean isSessionSchedulingEnabled() {
        return !this.getAsBoolean("activity_scheduling_disabled");
    }

    public void setActivitySchedulingDisabled(Boolean value) {
        this.put("activity_scheduling_disabled", value);
    }

    /**
     * Reads the same key as getIsDownloaded; isIgnorableColumn keeps this key from being set from
     * a database column.
     */
    public Boolean isDownloaded() {
        return this.getAsBoolean("is_downloaded");
    }

    public Boolean getIsDownloaded() {
        return this.getAsBoolean("is_downloaded");
    }

    public void setIsDownloaded(Boolean value) {
        this.put("is_downloaded", value);
    }

    public Boolean getIsHidden() {
        return this.getAsBoolean("is_hidden");
    }

    public void setIsHidden(Boolean value) {
        this.put("is_hidden", value);
    }

    public void setEventSecret(String value) {
        this.put("event_secret", value);
    }

    public String getEventSecret() {
        return this.getAsString("event_secret");
    }

    public void setFeeds(String value) {
        this.put("feeds", value);
    }

    public String getFeeds() {
        return this.getAsString("feeds");
    }

    public Date getLastUpdate() {
        return this.getAsUTCDate("last_update");
    }

    public void setLastUpdate(Date value) {
        this.putUTC("last_update", value);
    }

    public String getGameSettingsUrl() {
        return this.getAsString("game_settings_url");
    }

    public void setGameSettingsUrl(String value) {
        this.put("game_settings_url", value);
    }

    public void setInactiveLimitSeconds(Long value) {
        this.put("inactive_limit_seconds", value);
    }

    public Long getInactiveLimitSeconds() {
        return this.getAsLong("inactive_limit_seconds");
    }

    public String getDefaultHome() { return this.getAsString("default_home"); }

    public void setDefaultHome(String value) {
         this.put("default_home", value);
    }

    public String getContentMode() { return this.getAsString("content_mode"); }

    public void setContentMode(String value) {this.put("content_mode", value);}

    public void setCompliance(String val) {
        put("compliance", val);
    }

    public String getAttendeeAttachmentsApi() {return getAsString("attendee_attachments_api");}

    /**
     * An empty stored mode falls back to "native" when the ATTENDEE_APPOINTMENTS feature is
     * listed, and to "none" otherwise. Known values pass through unchanged, and anything else
     * becomes "none". The switch is case-sensitive, so a stored "Native" returns "none".
     */
    public String getAppointmentMode() {
        String value = getAsString("appointment_mode");

        if (TextUtils.isEmpty(value)) {
            return featureEnabled(Feature.ATTENDEE_APPOINTMENTS) ? "native" : "none";
        }

        switch (value) {
            case "external":
            case "native":
            case "other":
                return value;
            default:
                return "none";
        }
    }

    public void setAppointmentMode(String value) { this.put("appointment_mode", value); }

    /**
     * The primitive return type unboxes the Boolean from getAsBoolean.
     */
    public boolean getSessionCapacityIntegrationEnabled() {
        return getAsBoolean("session_capacity_integration_enabled");
    }

    public void setSessionCapacityIntegrationEnabled(Boolean loginRequired) {
        put("session_capacity_integration_enabled", loginRequired);
    }

    public boolean isLoginRequired() {
        return getAsBoolean("login_required");
    }

    public void setLoginRequired(Boolean loginRequired) {
        put("login_required", loginRequired);
    }

    public String getCompliance() {
        return getAsString("compliance");
    }
    /**
     * Parses the compliance JSON string on every call. getBoolean throws when the key is missing
     * or is not a boolean; that exception is logged and the method returns false. For example,
     * with only {"checkin": true} stored, CHECKIN is true, and MESSAGING is false with an error
     * logged.
     */
    public boolean isComplianceFeatureEnabled(ComplianceFeature complianceFeature) {
        String json = getCompliance();

        if (TextUtils.isEmpty(json)) {
            return false;
        }

        try {
            JSONObject compliance = new JSONObject(json);
            return compliance.getBoolean(complianceFeature.getValue());
        } catch (JSONException ex) {
            CCLogger.error(TAG, "isComplianceFeatureEnabled", "Unable to parse value - " + ex.getMessage(), ex);
            return false;
        }

    }

    @Override
    public String toString() {
        // Name, short name, oid and time zone make up the identity string that hashCode and equals
        // rely on.
        return this.getFormattedValues("name", "short_name", "oid", "time_zone");
    }

    @Override
    public int hashCode() {
        // Events that agree on those four fields hash alike, whatever their other properties.
        return this.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        // ignore null and self
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Event)) return false;

        // compare based on hash code
        Event event = (Event) obj;

        // Equality reduces to equal identity-string hashes, so differences in dates, features or
        // other columns are ignored.
        return this.hashCode() == event.hashCode();
    }

/*************************************************************************************
 * Packaged local methods used in event state management.
 *************************************************************************************/

    /**
     * Ignores "is_downloaded" in addition to the columns ignored by the parent.
     *
     * @param columnName Name of the column being set.
     * @return boolean     True if the property should not be set.
     */
    @Override
    protected boolean isIgnorableColumn(String columnName) {

        // Keeps "is_downloaded" from being set from a database column, on top of whatever the
        // parent already skips.
        return super.isIgnorableColumn(columnName) || TextUtils.equals(columnName, "is_downloaded");
    }

    @Override
    public long save() {

        // A result of -1 from the parent's save means nothing was stored, and app indexing is
        // skipped.
        long insertedRow = super.save();
        if (insertedRow != -1)
        {
            String Scheme = ApplicationDelegate.getContext().getString(R.string.cc_intent_filter_default_scheme);
            String host = ApplicationDelegate.getContext().getString(R.string.cc_intent_filter_default_host);


            Indexable.Builder builder = new Indexable.Builder()
                    .setName(this.getName())
                    .setUrl((new Uri.Builder()).scheme(Scheme).authority(host).path(this.getOid()).build().toString())
                    .setDescription(" ");

            // The thumbnail is stored in bucket form, so parseBucketFlag converts it into a full
            // URL before it is handed to the index.
            if (!TextUtils.isEmpty(this.getEventThumbUrl())) {
                //Indexable's image is NOT a Bucket style URL, we need to provide full URL
                builder.setImage(BucketUtil.parseBucketFlag(this.getEventThumbUrl()));
            }

            // Marks the entry as usable offline before building it.
            Indexable indexable = builder.setMetadata(new Indexable.Metadata.Builder().setWorksOffline(true)).build();
            // The update runs asynchronously; a failure is only logged and never changes the row
            // id this method returns.
            FirebaseAppIndex.getInstance().update(indexable)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            CCLogger.error(TAG, "Failed to add app indexing to local device, exception: " + e);
                        }
                    });
        }
        return insertedRow;
    }

/*************************************************************************************
 * Private static methods used in event state management.
 *************************************************************************************/

    /**
     * This will get called when a an event is about to change or is set
     *
     */
    @Deprecated
    private static void selectedEventDidChange(boolean localEventChange, String previousEventId, String newEventId)
    {

        if (Event.DEBUG) {
            CCLogger.log(TAG, "selectedEventDidChange", String.format("eventOid = %s, localEvent = %s", newEventId, localEventChange));
        }

        // restore the data center to its default
        HostProviderManager.resetDataCenterToDefault();

        // now send the notification
        Intent intent = new Intent("com.pelnenix.eventDidChange");
        // The "oid" extra is a two-element array {previous, new}; either entry may be null, for
        // example the previous one on the first selection or the new one when clearing.
        intent.putExtra("oid", new CharSequence[] {previousEventId, newEventId});
        // LocalBroadcastManager.sendBroadcast queues delivery on the main looper, so when this
        // runs on the main thread, receivers see the storage and client changes made below.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);

        // Points the event database at the new event, or at null when the selection was cleared.
        StorageManager.setEventDatabaseOid(newEventId);

        User.getInstance().reload(); // reload the active user in case there is new data
        CompassHttpClient.reinitialize(); // this initialized the http client with default for this event
        CompassUriBuilder.refreshEventSpecificUrlMapping(newEventId);
        // follow the session reservations of this event that still wait for the server's answer
        SessionSchedulingPollingManager.getInstance().initializePollingPendingScheduledActivitiesForEvent(newEventId);

        // Theme and metadata caches are refreshed only for local changes that select an event.
        // setSelectedEvent(JSONObject) passes false, while setSelectedEvent(Event) and refresh
        // pass true.
        if (localEventChange && newEventId != null) {
            Theme.refreshCachedThemeJson();
            EntityMetadata.invalidateCache();
        }
    }

    /**
     * Reruns the change handling with the same oid as both old and new, so receivers see no switch
     * while the client, user and caches are rebuilt. With nothing selected, both ids are null and
     * the cache refresh is skipped.
     */
    public static void refresh() {
        String oid = getSelectedEventOid();
        Event.selectedEventDidChange(true, oid, oid);
    }

    /**
     * Converts this Event to a JSONObject
     * @return JSONObject
     */
    public JSONObject toJSON() {

        // Walks the property map and writes Boolean and Long values with their types and
        // everything else as strings. Putting a null value removes that key from a JSONObject, so
        // properties without a value are absent from the result.
        Set<String> propertyNames = propertyNames();
        JSONObject json = new JSONObject();

        for (String propertyName : propertyNames) {

            try {

                Class<?> type = propertyType(propertyName);

                if (type.equals(Boolean.class)) {
                    json.put(propertyName, this.getAsBoolean(propertyName));
                }
                else if (type.equals (Long.class)) {
                    json.put(propertyName, this.getAsLong(propertyName));
                }
                else {
                    json.put(propertyName, this.getAsString(propertyName));
                }

            }
            catch (JSONException e) {
                // A key that cannot be written is logged and skipped, and the loop carries on with
                // the rest.
                CCLogger.error(TAG, "toJSON failed to parse object into JSON " + e.getMessage());
            }
        }

        return json;
    }

    /**
     * Converts the JSONObject to Event
     * @return Event
     */
    public static Event fromJSON(final JSONObject json) {

        Event event=null;

        // A null input produces a null result rather than an empty Event.
        if((json != null) && (!JSONObject.NULL.equals(json))) {

            event = new Event();

            Set<String> propertyNames = event.propertyNames();
            for (String propertyName : propertyNames) {
                // Keys whose optString is empty are skipped, whether they are missing or hold an
                // empty string. The exception is "inactive_limit_seconds", which is always copied,
                // so an absent value comes back as 0 from optLong.
                if (TextUtils.isEmpty(json.optString(propertyName)) && !"inactive_limit_seconds".equals(propertyName)) {
                    continue;
                }

                Class<?> type = event.propertyType(propertyName);

                // Skips names that have no type in the map.
                if (type == null) {
                    continue;
                }

                if (type.equals(Boolean.class)) {
                    // optBoolean gives false for a value it cannot read as a boolean, so malformed
                    // flags read as false.
                    event.put(propertyName, json.optBoolean(propertyName));
                } else if (type.equals(Long.class)) {
                    event.put(propertyName, json.optLong(propertyName));
                } else {
                    event.put(propertyName, json.optString(propertyName));
                }
            }
        }

        //JSON was null, so just return null
        return event;
    }

/*************************************************************************************
 * Public static methods used in event state management.
 *************************************************************************************/

    public static String getSelectedEventOid() {

        // Rebuilds the whole event from the snapshot just to read its oid; returns null when
        // nothing is selected.
        Event event = Event.getSelectedEvent();
        if (null == event) {
            return null;
        }

        return event.getOid();
    }

    public static TimeZone getSelectedEventTimeZone() {

        Event event = Event.getSelectedEvent();
        if (null == event) {
            return null;
        }

        // Passes the stored zone ID straight to TimeZone, so an unrecognized ID resolves to GMT.
        return TimeZone.getTimeZone(event.getTimeZone());
    }

/*************************************************************************************
 * Facade Methods hasEnded and hasStarted, isTimeWithinEventWindow
 *************************************************************************************/
    public boolean hasEnded() {
        // For new-attendee-experience events, the exact end datetime is the boundary. Otherwise
        // the boundary is the last millisecond of end_date in the event's zone, 23:59:59.999.
        TimeZone timeZone = TimeZone.getTimeZone(this.getTimeZone());
        Calendar endDate = Calendar.getInstance(timeZone);

        if (this.isNAXEvent()) {
            endDate.setTime(this.getEndDatetime());
        } else {
            endDate.setTime(this.getEndDate());
            endDate.set(Calendar.HOUR_OF_DAY, 23);
            endDate.set(Calendar.MINUTE, 59);
            endDate.set(Calendar.SECOND, 59);
            endDate.set(Calendar.MILLISECOND, 999);
        }

        // The >= comparison means reaching the boundary itself already counts as ended.
        return GuideHelper.getToday(timeZone).compareTo(endDate) >= 0;
    }

    /**
     * Determines if the event has started based on the event start date.
     *
     * @return True if today is on or past the event start date, else False.
     */
    public boolean hasStarted() {

        // New-attendee-experience events compare the exact start datetime, strictly before today's
        // calendar. Other events count as started on the start day itself or any later day,
        // compared through DateUtility.isSameDay.
        TimeZone timeZone = TimeZone.getTimeZone(this.getTimeZone());
        Calendar today = GuideHelper.getToday(timeZone);
        Calendar startDate = Calendar.getInstance(timeZone);

        if (this.isNAXEvent()) {
            startDate.setTime(this.getStartDatetime());
            return startDate.before(today);
        }

        startDate.setTime(this.getStartDate());

        return  DateUtility.isSameDay(today, startDate) || startDate.before(today);
    }


    /**
     * Checks if the specified time falls within the event's window (starts exactly at the start date
     * and ends exactly at the end of end date, as determined by the event time zone).
     * @param time The time to query.
     * @param fudge An amount of time $time may fall before the event start date or after the end date.
     * Positive values widen the window, negative values narrow it.
     * @return True if time falls within the event window.
     */
    public boolean isTimeWithinEventWindow(long time, long fudge) {
        // Before start date.
        long windowStart = this.getStartDate().getTime();
        // With fudge = 3,600,000 (one hour), a time up to one hour before the start instant still
        // passes this check; a negative fudge moves the start later instead.
        if (time < windowStart - fudge) {
            return false;
        }

        // After end date.
        long windowEnd = this.getEndDate().getTime() + TimeUnit.DAYS.toMillis(1) - 1;
        // The window ends at the end-date instant plus 86,399,999 ms, that is one day minus one
        // millisecond, widened or narrowed by fudge.
        return time <= windowEnd + fudge;
    }

    /**
     * Builds an optional WHERE clause. With search "expo" and hidden events excluded, it yields
     * "name LIKE ? AND ( published = '1' )" with the parameter "%expo%". With no phrase and hidden
     * events included, the clause is null and every event is returned. Any % or _ typed in the
     * phrase acts as a LIKE wildcard.
     */
    public static List<Event> getEvents(final String searchPhrase, final boolean includeHiddenEvents)
    {
        StringBuilder criteria = new StringBuilder();

        if(!TextUtils.isEmpty(searchPhrase))
        {
            criteria.append(String.format("%s LIKE ?", "name"));
            if (!includeHiddenEvents)
                criteria.append(" AND ");
        }

        if (!includeHiddenEvents)
            criteria.append(String.format("( %s = '1' )", "published"));

        String selectClause = criteria.length() > 0? criteria.toString() : null;
        String[] selectParams = !TextUtils.isEmpty(searchPhrase)? new String [] {"%"+searchPhrase+"%"} : null;

        return SyncObject.findByCriteria(Event.class, selectClause, selectParams);
    }

    public static List<Event> getDownloadedEvents() {
        // Matches rows whose "is_downloaded" column holds 1, passed as a bound parameter.
        String selectClause =  String.format("%s = ?", "is_downloaded");
        String[] selectParams = new String[]{"1"};
        return SyncObject.findByCriteria(Event.class, selectClause, selectParams);
    }

    /**
     * Queries the events content URI directly for just the oid column of downloaded rows. The
     * result is empty when the cursor is null or has no rows, and the cursor is closed in finally
     * even if reading throws.
     */
    public static List<String> getDownloadedEventOids(Context context) {
        List<String> downloadedEventOids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(AppContentProvider.getEventsUri(),
                            new String[]{"oid"},
                            "is_downloaded = ?",
                            new String[]{"1"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("oid");
                do {
                    String downloadedEventOid = cursor.getString(index);
                    downloadedEventOids.add(downloadedEventOid);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadedEventOids;
    }

    /**
     * Each constant's string is matched exactly, case included, against the entries of the event's
     * "features" list.
     */
    public enum Feature {

        GIF ("gif"),
        EXTERNAL_SHARING ("external_sharing"),
        INTERNAL_SHARING("internal_sharing"),
        SOCIAL_FEED("social_feed"),
        SURVEY("surveys"),
        POLL("polls"),
        MESSAGING("attendee_messaging"),
        ATTENDEE_LIST_VISIBILITY("attendee_list_visibility"),
        BEACON_TRIGGERS("beacon_triggers"),
        ATTENDEE_APPOINTMENTS("attendee_appointments"),
        GAME("game"),
        SOCIAL_WALL("social_wall"),
        SESSION_RULES("session_rules"),
        HIDE_EVENT_SCHEDULE("hidden_event_schedule"),
        SINGLE_TRACK_EVENT("single_track_event"),
        ATTENDEE_PROFILE_SETUP("attendee_profile_setup"),
        NEW_ATTENDEE_EXPERIENCE("new_attendee_experience"),
        MY_BADGE("my_badge"),
        ACTIVITY_FEED_REQUIRE_LOGIN("activity_feed_require_login");

        /**
         * Holds the wire string returned by value(); it is a separate field from the enum's own
         * constant name.
         */
        String name = "";

        Feature(String val) {
            this.name = val;
        }

        public String value() {
            return this.name;
        }
    }

    /**
     * Each constant's string is a key read from the compliance JSON by isComplianceFeatureEnabled.
     */
    public enum ComplianceFeature {
        CHECKIN("checkin"),
        MESSAGING("messaging");

        String value = "";

        ComplianceFeature(String val) {
            this.value = val;
        }
        public String getValue() {
            return this.value;
        }
    }

    /**
     * A null feature returns false; otherwise this is a plain list-membership test on the stored
     * feature strings.
     */
    public boolean featureEnabled(Feature feature) {
        List<String> features = getFeatures();
        return feature != null && features.contains(feature.value());
    }

    /**
     * Checks against the selected event and returns false when none is selected.
     */
    public static boolean isFeatureEnabled(Feature feature) {
        Event event = getSelectedEvent();
        return event != null && event.featureEnabled(feature);
    }

    /**
     * Lite needs both the app-wide "limited_content_client_apps" setting and content_mode equal to
     * "limited"; a null content mode gives false.
     */
    public boolean isLite() {
        if(!ApplicationSettings.isFeatureEnabled("limited_content_client_apps")) {
            return false;
        }
        String contentMode = getContentMode();
        //If "content_mode == limited", then Lite is enabled
        return "limited".equals(contentMode);
    }

    /**
     * Checks if My Schedule should be shown; it is hidden for the pseudo "Lite"
     * version of the app and for single-track events.
     * @return True if My Schedule should be shown, false if it should be hidden.
     */
    public boolean isMyScheduleEnabled() {
        // My Schedule is hidden for Lite events and for events that list SINGLE_TRACK_EVENT.
        return !this.isLite()
                && !this.featureEnabled(Feature.SINGLE_TRACK_EVENT);
    }

    /**
     * Checks if My Stuff should be shown to allow personalization.
     * @return True if My Stuff should be shown, false if it should be hidden.
     */
    public boolean isMyStuffEnabled() {
        return !this.isLite();
    }

    /**
     * Returns false when no event is selected.
     */
    public static boolean isNAXEventSelected() {
        Event event = getSelectedEvent();
        return event != null && event.isNAXEvent();
    }

    /**
     * This flag is what makes hasStarted and hasEnded use the exact datetime fields instead of
     * whole days.
     */
    public boolean isNAXEvent() {
        return this.featureEnabled(Feature.NEW_ATTENDEE_EXPERIENCE);
    }

/*************************************************************************************
 * Base Lifecycle Methods Follow
 *************************************************************************************/

    public int describeContents() {
        // 0 declares that no special objects such as file descriptors are inside the parcel.
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild Events from a Parcel; each one goes through the
     * private parcel constructor.
     */
    public static final Parcelable.Creator<Event> CREATOR
            = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * All of the parcel state is read by the SyncObject constructor; Event adds no fields of its
     * own.
     */
    private Event(Parcel in) {
        super(in);
    }

}
