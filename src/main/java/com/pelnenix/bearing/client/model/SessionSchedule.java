package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.util.CCLogger;

/**
 * A session on the user's schedule, in the terms of the session scheduling call (event, session, kind of
 * schedule item), kept as the session's schedule item through MyScheduleHandler.
 */
public class SessionSchedule {

    private static final String TAG = SessionSchedule.class.getSimpleName();

    private String eventOid;
    private String activityOid;
    private String scheduleItemType;
    private ScheduleItem scheduleItem;

    public SessionSchedule() {
    }

    /**
     * @param scheduleItem the schedule item that puts a session on the schedule of the selected event
     */
    SessionSchedule(ScheduleItem scheduleItem) {
        this.scheduleItem = scheduleItem;
        eventOid = Event.getSelectedEventOid();
        activityOid = scheduleItem.getEntityRecordOid();
        scheduleItemType = "activity";
    }

    public void setEventOid(String eventOid) {
        this.eventOid = eventOid;
    }

    public void setActivityOid(String activityOid) {
        this.activityOid = activityOid;
    }

    public void setScheduleItemType(String scheduleItemType) {
        this.scheduleItemType = scheduleItemType;
    }

    /**
     * Puts the session on the schedule; only a session ("activity") of the selected event can be.
     *
     * @return the id of the session's schedule item, -1 when the session could not be scheduled
     */
    public long save() {
        if (!"activity".equals(scheduleItemType) || eventOid == null || !eventOid.equals(Event.getSelectedEventOid())) {
            return -1;
        }
        Session session = SyncObject.findFirstByOid(Session.class, activityOid);
        if (session == null || MyScheduleHandler.addToSchedule(session) != 0) {
            return -1;
        }
        scheduleItem = ScheduleItem.scheduleItemForActivity(session);
        return scheduleItem != null ? scheduleItem.getId() : -1;
    }

    /**
     * Takes the session off the schedule, unless a session rule forbids it.
     *
     * @param numScheduledSessionsRemaining how many sessions stay on the schedule once this one is off
     * @return whether the session was taken off
     */
    public boolean unSchedule(int numScheduledSessionsRemaining) {
        if (scheduleItem == null || MyScheduleHandler.removeFromSchedule(scheduleItem) != 0) {
            return false;
        }
        CCLogger.log(TAG, "unSchedule", String.format("Session %s taken off the schedule, %d sessions left on it",
                activityOid, numScheduledSessionsRemaining));
        return true;
    }
}
