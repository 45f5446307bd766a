/*
 * Models a session row in the "activities" table, with column accessors, the IRemindable title and
 * text used by reminders, and lookups for location, track, sub-sessions and check-in.
 * getCapacityStatus folds the scheduled, checked-in, invitation and capacity state into a numeric
 * code, which isSchedulingEnabled then reads. toggleScheduleSingleAsync finds or creates the
 * session's SessionSchedule on a pool thread and reports FINISHED or ERROR to its callback on the
 * main thread. The event oid and time zone come from the currently selected Event, not from the
 * row.
 */
package com.pelnenix.bearing.client.model;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.reminders.IRemindable;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleActionResult;
import com.pelnenix.util.date.DateUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@DatabaseTable(tableName = "activities")
public class Session extends SyncObject implements IRemindable {

    // constructors
    public Session() {
        super();
    }

    /**
     * Used by CREATOR to restore a session that was written to a Parcel through SyncObject.
     */
    public Session(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Registers the activities columns after the superclass's; propertyNames and propertyType
        // below rebuild this map on each call.
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        properties.put("name", String.class);
        properties.put("activity_description", String.class);
        properties.put("activity_code", String.class);
        properties.put("location_name", String.class);
        properties.put("location_oid", String.class);
        properties.put("start_datetime", Date.class);
        properties.put("end_datetime", Date.class);
        properties.put("is_all_day", Boolean.class);
        properties.put("track_oid", String.class);
        properties.put("parent_activity_oid", String.class);
        properties.put("child_sort_order", Integer.class);
        properties.put("custom_one", String.class);
        properties.put("custom_two", String.class);
        properties.put("custom_three", String.class);
        properties.put("custom_four", String.class);
        properties.put("custom_five", String.class);
        properties.put("icon_name", String.class);
        properties.put("external_ref", String.class);
        properties.put("capacity_type", String.class);
        properties.put("session_state", String.class);
        properties.put("featured", Boolean.class);
        return properties;
    }

    @Override
    public Set<String> propertyNames() {
        LinkedHashMap<String, Class<?>> propertyMap = propertyNamesAndTypes();
        return propertyMap.keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        LinkedHashMap<String, Class<?>> propertyMap = propertyNamesAndTypes();
        return propertyMap.get(propertyName);
    }

    public String getName() {
        return getAsString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getSessionDescription() {
        return getAsString("activity_description");
    }

    public void setSessionDescription(String sessionDescription) {
        put("activity_description", sessionDescription);
    }

    public String getSessionCode() {
        return getAsString("activity_code");
    }

    public void setSessionCode(String sessionCode) {
        put("activity_code", sessionCode);
    }

    /**
     * When location_oid is set, the name comes from the Location table and the stored
     * location_name is ignored. In that case the result is null if no Location has that oid.
     */
    public String getLocationName() {
        final String locationOid = getLocationOid();
        if (locationOid != null) {
            Location location = Location.findFirstByOid(Location.class, locationOid);
            return (location != null) ? location.getName() : null;
        } else {
            return getAsString("location_name");
        }
    }

    public void setLocationName(String locationName) {
        put("location_name", locationName);
    }

    public String getLocationOid() {
        return getAsString("location_oid");
    }

    public void setLocationOid(String locationOid) {
        put("location_oid", locationOid);
    }

    public Date getStartDatetime() {
        return getAsEventDate("start_datetime");
    }

    public void setStartDatetime(Date value) {
        putEventTimeZone("start_datetime", value);
    }

    public Date getEndDatetime() {
        return getAsEventDate("end_datetime");
    }

    public void setEndDatetime(Date value) {
        putEventTimeZone("end_datetime", value);
    }

    public boolean getIsAllDay() {
        return getAsBoolean("is_all_day");
    }

    public void setIsAllDay(Boolean isAllDay) {
        put("is_all_day", isAllDay);
    }

    public String getTrackOid() {
        return getAsString("track_oid");
    }

    public void setTrackOid(String trackOid) {
        put("track_oid", trackOid);
    }

    public String getParentSessionOid() {
        return getAsString("parent_activity_oid");
    }

    public void setParentSessionOid(String parentSessionOid) {
        put("parent_activity_oid", parentSessionOid);
    }

    public Integer getColChildSortOrder() {
        return getAsInteger("child_sort_order");
    }

    public void setColChildSortOrder(Integer value) {
        put("child_sort_order", value);
    }

    public String getColCustomOne() {
        return getAsString("custom_one");
    }

    public void setColCustomOne(String value) {
        put("custom_one", value);
    }

    public String getColCustomTwo() {
        return getAsString("custom_two");
    }

    public void setColCustomTwo(String value) {
        put("custom_two", value);
    }

    public String getColCustomThree() {
        return getAsString("custom_three");
    }

    public void setColCustomThree(String value) {
        put("custom_three", value);
    }

    public String getColCustomFour() {
        return getAsString("custom_four");
    }

    public void setColCustomFour(String value) {
        put("custom_four", value);
    }

    public String getColCustomFive() {
        return getAsString("custom_five");
    }

    public void setColCustomFive(String value) {
        put("custom_five", value);
    }

    public String getIconName() {
        return getAsString("icon_name");
    }

    public void setIconName(String value) {
        put("icon_name", value);
    }

    public String getExternalRef() {
        return getAsString("external_ref");
    }

    public void setExternalRef(String value) {
        put("external_ref", value);
    }

    public String getCapacityType() {
        return getAsString("capacity_type");
    }

    public void setCapacityType(String value) {
        put("capacity_type", value);
    }

    public String getSessionState() {
        return getAsString("session_state");
    }

    public void setSessionState(String value) {
        put("session_state", value);
    }

    public String getExternalSource() {
        return getAsString("external_source");
    }

    public void setExternalSource(String value) {
        put("external_source", value);
    }

    public boolean getFeatured() {
        return getAsBoolean("featured");
    }

    public void setFeatured(Boolean featured) {
        put("featured", featured);
    }

    /**
     * Looks up the Track by track_oid on each call; the result is null when no track matches.
     */
    public String getTrackName() {
        Track track = Track.findFirstByOid(Track.class, getTrackOid());
        return (track != null) ? track.getName() : null;
    }

    @Override
    public String toString() {
        return " name=" + getName() +
                " locationName=" + getLocationName() +
                " startDate=" + getStartDatetime();
    }

    /**
     * With the polling_visibility feature off, polls are always available. Otherwise a poll opens
     * only once the current time is past the session start. Both calendars use the selected
     * event's zone, and without that zone the result is false.
     */
    public boolean isPollAvailable() {
        if (!ApplicationSettings.isFeatureEnabled("polling_visibility"))
            return true;

        TimeZone tz = Event.getSelectedEventTimeZone();
        if (tz == null) {
            return false;
        }

        Calendar nowCal = Calendar.getInstance(tz);
        Calendar startCal = Calendar.getInstance(tz);
        // The comparison needs a non-null start datetime.
        startCal.setTime(getStartDatetime());
        return nowCal.after(startCal);
    }

    public String getReminderTitle() {
        return getName();
    }

    public String getTrackingName() {
        return getName();
    }

    /**
     * Joins the start and end times with " - ", each formatted in the selected event's zone, then
     * appends ", " and the location name when that name is non-empty. getLocationName may query
     * the Location table twice here.
     */
    public String getReminderText() {
        String dateText = String.format("%s - %s",
                                        DateUtility.formatTimeOnly(getStartDatetime(), Event.getSelectedEventTimeZone()),
                                        DateUtility.formatTimeOnly(getEndDatetime(), Event.getSelectedEventTimeZone()));
        if (!TextUtils.isEmpty(getLocationName())) {
            dateText += String.format(", %s", getLocationName());
        }

        return dateText;
    }

    /**
     * All three clauses must hold: a check-in CompassItem whose target is this session's oid in
     * the activities table.
     */
    public boolean userHasCheckedIn() {
        String entityTableNameClause = String.format("%s = '%s'", "entity_table_name", "activities");
        String entityRecordOidClause = String.format("%s = '%s'", "entity_record_oid", getOid());
        String shareTypeClause = String.format("%s = '%s'", "share_type", CompassItem.ShareType.CHECKIN);

        String compoundClause = entityTableNameClause + " and " + entityRecordOidClause + " and " + shareTypeClause;
        return SyncObject.findFirstByCriteria(CompassItem.class, compoundClause) != null;
    }

    /**
     * Children are those whose parent_activity_oid is this oid, ordered by start and then end
     * using SQLite's datetime().
     */
    public List<Session> getSubsessions() {
        return findByCriteria(Session.class,
                              "parent_activity_oid =?",
                              new String[]{this.getOid()},
                              "datetime(start_datetime) ASC, datetime(end_datetime) ASC ");
    }

    public int getCapacityStatus(boolean isScheduled,
                                 boolean hasCheckedIn,
                                 boolean isInvited,
                                 User user) {

    	// Fills the capacity type, session state and external source from this row before
    	// delegating to the static rule.
    	return Session.getCapacityStatus(isScheduled,
									    getCapacityType(),
									    getSessionState(),
									    hasCheckedIn,
									    isInvited,
									    getExternalSource(),
									    user);
    }


    /*
     * Status codes: 0 none, 1 full, 2 scheduled (limited), 3 limited, 4 checked in (limited),
     * 5 invited through a different source, 6 scheduled (unlimited), 7 checked in (unlimited).
     */
    public static int getCapacityStatus(boolean isScheduled,
						     String capacityType,
						     String sessionState,
						     boolean hasCheckedIn,
						     boolean isInvited,
						     String externalSource,
						     User user) {
    	// Checks run in priority order: checked in, then scheduled, then invited through another
    	// source, then full, then limited. For example, a limited, full session that the user has
    	// scheduled yields 2, not 1. With session_capacity off, only scheduled (6) or none (0) can
    	// result.
    	int capacityStatus = 0;
    	if (ApplicationSettings.isFeatureEnabled("session_capacity")) {
            boolean sessionIsLimited = "limited".equals(capacityType);
            // A session counts as full only when it is also limited, so an unlimited session in
            // state "full" is not 1.
            boolean sessionIsFull = sessionIsLimited && "full".equals(sessionState);

            if(hasCheckedIn) {
            	capacityStatus = sessionIsLimited ? 4 : 7;

            } else if(isScheduled) {
            	capacityStatus = sessionIsLimited ? 2 : 6;

            } else if (!TextUtils.isEmpty(user.getAccessToken()) &&
            		    isInvited &&
                        !TextUtils.isEmpty(externalSource) &&
                        !externalSource.equalsIgnoreCase(user.getInvitationSource())) {
            	// Code 5 needs a non-empty access token, an invitation, and an external source
            	// that differs, ignoring case, from the user's invitation source. user must be
            	// non-null whenever this branch is evaluated.
            	capacityStatus = 5;

            } else if(sessionIsFull) {
            	capacityStatus = 1;

            } else if(sessionIsLimited){
            	capacityStatus = 3;
            }

        } else if (isScheduled) {
        	capacityStatus = 6;
        }
    	return capacityStatus;
    }
    
    /**
     * Any object that is not a Session has no sub-sessions. For a Session, this runs the
     * sub-session query.
     */
    public static boolean hasSubsessions(SyncObject object) {
        if (!(object instanceof Session))
            return false;

        Session s = (Session) object;
        return !(s.getSubsessions().isEmpty());
    }

    /**
     * A session counts as a sub-session when its parent oid is non-empty.
     */
    public static boolean isSubsession(SyncObject object) {
        if (!(object instanceof Session))
            return false;

        Session s = (Session) object;
        return !(TextUtils.isEmpty(s.getParentSessionOid()));
    }

    /**
     * @return the oid of the event the session belongs to: sessions are read from the selected event's database
     */
    public String getEventOid() {
        return Event.getSelectedEventOid();
    }

    /**
     * @return the session's schedule (its schedule item on the user's schedule), or null when it is not scheduled
     */
    public SessionSchedule find_session_schedule_synchronous() {
        ScheduleItem scheduleItem = ScheduleItem.scheduleItemForActivity(this);
        return scheduleItem != null ? new SessionSchedule(scheduleItem) : null;
    }

    /**
     * @return the sessions on the user's schedule
     */
    public static List<Session> getScheduledSessions() {
        // Selects sessions whose oid appears as the entity_record_oid of an activities schedule
        // item whose status is not deleted. ifnull makes a null status count as not deleted.
        return findByCriteria(Session.class, String.format("oid in (select %s from schedule_items where %s = 'activities' and ifnull(%s, '') != '%s')",
                "entity_record_oid", "entity_table_name", "status", ScheduleItem.Status.deleted));
    }

    /**
     * unSchedule picks the action: true removes the session's schedule and false adds one. Each
     * action finishes without changes when the session is already in the requested state.
     */
    public static void toggleScheduleSingleAsync(Session session,
                                                 boolean unSchedule,
                                                 ScheduleActionResult.ScheduleActionCallback callback) {

        (new AsyncTask<Session, Void, ScheduleActionResult>() {

            // init fills these fields before execution, standing in for a constructor that the
            // anonymous class cannot declare. They shadow the outer parameters.
            private ScheduleActionResult.ScheduleActionCallback callback;
            private boolean unSchedule;

            public AsyncTask<Session, Void, ScheduleActionResult> init(boolean unSchedule,
                                                                       ScheduleActionResult.ScheduleActionCallback callback) {

                this.unSchedule = unSchedule;
                this.callback = callback;
                return this;
            }

            @Override
            protected ScheduleActionResult doInBackground(Session... params) {
                Session session = params[0];
                SessionSchedule schedule = session.find_session_schedule_synchronous();

                if (this.unSchedule) {
                    if (schedule != null) {
                        // Count of scheduled sessions left once this one is removed
                        List<Session> scheduledSessions = Session.getScheduledSessions();
                        // The list is fetched before removal, so this session is subtracted when
                        // present. For example, three scheduled sessions including this one pass 2
                        // to unSchedule.
                        int numScheduledSessionsRemaining = (scheduledSessions.contains(session)) ?
                                                                scheduledSessions.size() - 1 :
                                                                scheduledSessions.size();

                        return schedule.unSchedule(numScheduledSessionsRemaining) ?
                                                    ScheduleActionResult.FINISHED :
                                                    ScheduleActionResult.ERROR;
                    }
                    // Not scheduled, so there is nothing to remove
                    return ScheduleActionResult.FINISHED;
                } else {
                    if (schedule == null) {
                        // The new schedule is tied to the selected event and this session's oid,
                        // with type "activity".
                        schedule = new SessionSchedule();
                        schedule.setEventOid(session.getEventOid());
                        schedule.setActivityOid(session.getOid());
                        schedule.setScheduleItemType("activity");
                        // A save result above zero counts as success; anything else reports ERROR.
                        return schedule.save() > 0 ? ScheduleActionResult.FINISHED : ScheduleActionResult.ERROR;
                    }
                    // Already scheduled, so there is nothing to add
                    return ScheduleActionResult.FINISHED;
                }
            }

            @Override
            protected void onPostExecute(ScheduleActionResult result) {
                // Runs on the main thread, so callers receive the result there.
                this.callback.onSchedulerAction(result);
            }

        })
    	.init(unSchedule, callback)
    	.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session);
    }

    /**
     * Scheduling is enabled only when the scheduled flag is true and the status is neither 5
     * (invited elsewhere) nor 1 (full). For example, status 6 gives true.
     */
    public static boolean isSchedulingEnabled(boolean scheduled, int capacityStatus) {
    	return scheduled &&
                capacityStatus != 5 &&
                capacityStatus != 1;
    }

    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTableName() {
        return "activities";
    }
}
