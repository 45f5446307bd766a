package com.pelnenix.bearing.client.eventguide.myschedule;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.SessionRegistrationState;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.GroupRestriction;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.EntityPolicyHelper;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class MyScheduleHandler {

    private static final String TAG = MyScheduleHandler.class.getSimpleName();

    /**
     * Removes a schedule item from My Schedule.
     *
     * @param item The schedule item to remove.
     * @return 0 on success, otherwise an error code
     */
    public static int removeFromSchedule(ScheduleItem item) {
        return removeFromSchedule(item, true);
    }

    /**
     * Removes a schedule item from My Schedule.  You can select whether or not to track the event.
     *
     * @param item         The item to remove.
     * @param shouldTrack  Should the interaction be tracked in analytics
     * @return 0 on success, otherwise an error code
     */
    public static int removeFromSchedule(ScheduleItem item, boolean shouldTrack) {
        EntityPolicyHelper policyHelper = new EntityPolicyHelper();
        int errorCode = 0;
        if (item != null) {
            // If we are removing a session, check whether removing it is allowed
            if ("activities".equals(item.getEntityTableName())) {
                errorCode = policyHelper.isRemovingFromScheduleAllowed(item.getEntityRecordOid());
            }

            // Mark item for deletion locally on device
            if (!shouldTrack || errorCode == 0) {
                try {
                    item.saveWithStatus(ScheduleItem.Status.deleted);
                } catch (Exception e) {
                    CCLogger.error(TAG, "removeFromSchedule", String.format("Error - Could not delete scheduled item. scheduleItem = %s. Error message = %s", item, e.getLocalizedMessage()), e);
                }

                // Entity items log a schedule item event, freeform appointments log an appointment
                if (shouldTrack) {
                    // A non-empty entity table name marks an entity-backed item, which gets the
                    // add/remove broadcast. Freeform appointments only log an appointment.
                    if (!TextUtils.isEmpty(item.getEntityTableName())) {
                        SessionRegistrationState.sendAddRemoveBroadcast(false, item.getEntityRecordOid());
                        // Record analytics event
                        AnalyticsEngine.logEventScheduleItem(TrackedParameterContext.ACTION_CONTEXT_DETAIL,
                            TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_ENTITY,
                            TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CANCELED,
                            0, item);
                    } else {
                        AnalyticsEngine.logAppointment(item, TrackedParameterContext.ACTION_CONTEXT_DETAIL);
                    }
                }

                // Mark item for deletion on server
                if (!MyScheduleSyncHelper.deleteFromSchedule(item)) {
                    // Let the user know internet access is required to remove appointments right away.
                    if (shouldTrack) { // only show the toast if this was a user initiated
                        // The toast is posted to the main thread because this method may run off
                        // it, and Android only lets the main thread show a Toast.
                        ThreadUtil.runOnMainThread(() ->
                                Toast.makeText(ApplicationDelegate.getContext(), R.string.appointment_offline_cancellation_toast, Toast.LENGTH_SHORT).show()
                        );

                    }
                }
                // Success is reported even when the local save threw or the server delete did not
                // go through. Those cases are only logged or shown as a toast.
                return 0;
            }
            return errorCode;
        }
        return 4;
    }

    /**
     * Finds the session for an entity table name and oid.
     * <p>
     * Currently only supports sessions.
     */
    public Session findSession(String entityTableName, String oid) {
        Session session = null;
        // Only sessions are supported. A null argument or any other table name gives null.
        if (entityTableName != null && oid != null) {
            if (entityTableName.equalsIgnoreCase("activities")) {
                session = SyncObject.findFirstByOid(Session.class, oid);
            }
        }
        return session;
    }

    /**
     * Adds a session to My Schedule.  By default will track in analytics.
     *
     * @param session The session to add to My Schedule.
     * @return 0 on success, otherwise an error code
     */
    public static int addToSchedule(Session session) {
        return addToSchedule(session, true);
    }

    /**
     * Adds a session to My Schedule.  You can select to track the interaction in analytics.
     *
     * @param session     The session to add.
     * @param shouldTrack Should the interaction be tracked in analytics.
     * @return 0 on success, otherwise an error code
     */
    public static int addToSchedule(Session session, boolean shouldTrack) {
        Event activeEvent = Event.getSelectedEvent();
        EntityPolicyHelper policyHelper = new EntityPolicyHelper();

        if (activeEvent != null) {
            // Return error code if session scheduling is not allowed for this event
            if (!activeEvent.isSessionSchedulingEnabled()) {
                // Error code 4 covers a missing selected event, disabled session scheduling, a
                // null item on removal, and an item that cannot be found.
                return 4;
            }

            int errorCode = policyHelper.isAddingSessionAllowed(session.getOid());
            if (errorCode != 0) {
                // Any nonzero policy result is collapsed into 3, so callers cannot see the
                // policy's own code.
                return 3;
            }
            // Create a schedule item for this activity
            ScheduleItem item = new ScheduleItem();
            item.setEntityRecordOid(session.getOid());
            item.setEntityTableName("activities");
            item.setName(session.getName());
            item.setLocation(session.getLocationName());

            Location location = SyncObject.findFirstByOid(Location.class, session.getLocationOid());
            if (location != null) {
                if (location.getLongitude() != null) {
                    item.setLongitude(Double.toString(location.getLongitude()));
                }
                if (location.getLatitude() != null) {
                    item.setLatitude(Double.toString(location.getLatitude()));
                }
            }

            item.copyDateValueFromSyncObject(session, "start_datetime", "start_datetime");
            item.copyDateValueFromSyncObject(session, "end_datetime", "end_datetime");

            item.setStatus(ScheduleItem.Status.added);

            // Check if schedule item with entity table name and oid exists in DB
            ScheduleItem localScheduleItem = ScheduleItem.findFirstByCriteria(ScheduleItem.class, String.format("%s = ? and %s = ?", "entity_table_name", "entity_record_oid"), item.getEntityTableName(), item.getEntityRecordOid());
            // The lookup has no status filter, so re-adding a session that was removed earlier
            // reuses that earlier row's id and oid instead of creating a second one.
            if (localScheduleItem != null) {
                item.setId(localScheduleItem.getId());
                item.setOid(localScheduleItem.getOid());
            }

            item.save();

            MyScheduleSyncHelper.addToSchedule(item);

            // Update UI with broadcast
            SessionRegistrationState.sendAddRemoveBroadcast(true, item.getEntityRecordOid());

            if (shouldTrack) {
                // Record analytics event
                AnalyticsEngine.logEventScheduleItem(TrackedParameterContext.ACTION_CONTEXT_DETAIL,
                    TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_ENTITY,
                    TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CREATED,
                    0, item);
            }

            // Return 0 if successful
            return 0;
        } else {
            return 4;
        }
    }

    /**
     * Adds a freeform appointment
     * @param scheduleItem The appointment to add.
     * @param callback     Receives the result of the server request.
     */
    public void addToSchedule(ScheduleItem scheduleItem, HttpClientResultCallback callback) {
        // The item is marked added locally before the server request. The callback receives only
        // the server result.
        scheduleItem.saveWithStatus(ScheduleItem.Status.added);
        MyScheduleSyncHelper.addToSchedule(scheduleItem, callback);
    }

    /**
     * Adds an invitee to an appointment.
     */
    public void addInvitee(ScheduleItemInvitee invitee) {
        try {
            // The invitee is saved locally as PENDING before syncing. A failure in either step is
            // logged and not rethrown.
            invitee.saveWithState(ScheduleItemInvitee.State.PENDING);
            MyScheduleSyncHelper.addToInvitees(invitee);
        } catch (Exception e) {
            CCLogger.error(TAG, "addInvitee", "Error - Could not add invitee. invitee = " + invitee, e);
        }
    }

    /**
     * A null list is ignored. Each invitee is handled on its own, so one failure does not stop the
     * rest.
     */
    public void addInvitees(List<ScheduleItemInvitee> list) {
        if (list != null) {
            for (ScheduleItemInvitee invitee : list) {
                addInvitee(invitee);
            }
        }
    }

    public void updateScheduleItem(ScheduleItem scheduleItem) {
        try {
            scheduleItem.saveWithStatus(ScheduleItem.Status.updated);
            MyScheduleSyncHelper.updateScheduleItem(scheduleItem);
        } catch (Exception e) {
            CCLogger.error(TAG, "updateScheduleItem", String.format("Error - Could not update scheduled item. scheduleItem = %s. Error message = %s", scheduleItem, e.getLocalizedMessage()), e);
        }
    }

    boolean updateInvitee(ScheduleItemInvitee invitee, ScheduleItemInvitee.State state, TrackedParameterContext context) {
        try {
            invitee.saveWithState(state);
            AnalyticsEngine.logAppointment(invitee, context);
            // Returns the server sync result. If saving or syncing throws, the error is logged and
            // true is returned.
            return MyScheduleSyncHelper.updateInvitee(invitee);
        } catch (Exception e) {
            CCLogger.error(TAG, "updateInvitee", String.format("Error - Could not update invitee. invitee = %s. Error message = %s", invitee, e.getLocalizedMessage()), e);
        }
        return true;
    }

    public void updateInviteeAsync(final String scheduleOid, final String inviteeOid, final ScheduleItemInvitee.State state, final TrackedParameterContext context) {
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                // The indexes follow the argument order of execute(): 0 is scheduleOid, 1 is
                // inviteeOid, 3 is context. The state is taken from the captured parameter, not
                // from params[2].
                String inviteeIdent = (String) params[1];
                TrackedParameterContext trackedContext = (TrackedParameterContext) params[3];
                ScheduleItemInvitee invitee = ScheduleItemInvitee.findFirstByIdentAndScheduleItem(inviteeIdent, (String) params[0]);
                if (invitee != null) {
                    updateInvitee(invitee, state, trackedContext);
                }
                return null;
            }
        }.execute(scheduleOid, inviteeOid, state, context);
    }

    public List<ScheduleItem> getMySchedule(String date) {
        StringBuilder sb = new StringBuilder();

        // A null status or registration_status is turned into an empty string first, because a
        // plain SQL != against NULL yields NULL and would drop those rows. Deleted items and items
        // pending registration are never returned.
        sb.append(String.format(" ( ifnull(%s, '') != '%s' AND ifnull(%s, '') != '%s')", "status", ScheduleItem.Status.deleted, "registration_status", ScheduleItem.RegistrationStatus.pending_registration));

        if (!TextUtils.isEmpty(date)) {
            sb.append(" and (");
            // The strftime pattern is appended directly instead of going through String.format,
            // where %Y and %m would be read as format specifiers. The date argument must therefore
            // be in year-month-day form to match.
            sb.append(" strftime('%Y-%m-%d', ");
            sb.append("start_datetime");
            sb.append(")");
            sb.append(" = '");
            sb.append(date);
            sb.append("' ");
            sb.append(") ");
        }

        String criteria = sb.toString();

        // Items are ordered by start time. Items that start together are ordered with the earlier
        // end first.
        String orderBy = String.format("%s ASC, %s ASC", "start_datetime", "end_datetime");

        // Retrieve the schedule items
        List<ScheduleItem> scheduleItemList = ScheduleItem.findByCriteria(ScheduleItem.class, criteria, orderBy);

        // Keep only the schedule items the user is allowed to view
        List<ScheduleItem> scheduleItems = new ArrayList<>();
        // Items the user's group may not view are dropped after the query, so the result can be
        // shorter than the database match.
        for (ScheduleItem scheduleItem : scheduleItemList) {
            boolean isUserAllowedToView = GroupRestriction.isUserAllowedToViewEntity(scheduleItem.getEntityTableName(), scheduleItem.getEntityRecordOid());
            if (isUserAllowedToView) {
                scheduleItem.updateWithBackingActivity();
                scheduleItems.add(scheduleItem);
            }
        }

        return scheduleItems;
    }

    /**
     * @return all the items of My Schedule, of every day (see {@link #getMySchedule(String)})
     */
    public static List<ScheduleItem> getScheduledItems() {
        // A null date skips the day filter and returns non-deleted, non-pending items from every
        // day.
        return new MyScheduleHandler().getMySchedule(null);
    }

    /**
     * Returns a nx:// url pointing to the detail page of a specified schedule item.
     *
     * @param item The schedule item.
     * @return The nx:// url you use to point to the details page of the schedule item.
     */
    public String getNxUrlForScheduleItem(ScheduleItem item) {
        String url = null;

        if (item != null && item.getOid() != null) {
            CompassUriBuilder builder = new CompassUriBuilder();

            builder.encodedPath("nx://detail");
            builder.appendQueryParameter("tableName", "schedule_items");
            builder.appendQueryParameter("oid", item.getOid());
            url = builder.toString();
        }

        return url;
    }

    /**
     * Returns a nx url to the session linked to the schedule item.
     *
     * @param item The schedule item.
     * @return The URL to the session.
     */
    public String getNxUrlForActivity(ScheduleItem item) {
        String url = null;

        // Points at the linked session, not at the schedule item. Returns null when the item has
        // no entity record oid.
        if (item != null && item.getEntityRecordOid() != null) {
            CompassUriBuilder builder = new CompassUriBuilder();

            builder.encodedPath("nx://detail");
            builder.appendQueryParameter("tableName", "activities");
            builder.appendQueryParameter("oid", item.getEntityRecordOid());
            url = builder.toString();
        }

        return url;
    }

    /**
     * Removes an item from My Schedule using the activity oid and table name.
     *
     * @param tableName The activity table name.
     * @param oid       The activity oid.
     * @return 0 on success, otherwise an error code
     */
    public static int removeFromSchedule(String tableName, String oid) {
        ScheduleItem scheduleItem = null;

        // "activities" is matched ignoring case, while "schedule_items" must match exactly. Any
        // other table name returns 4.
        if ("activities".equalsIgnoreCase(tableName)) {
            scheduleItem = findScheduleItemBySessionOid(oid);
        } else if ("schedule_items".equals(tableName)) {
            scheduleItem = SyncObject.findFirstByOid(ScheduleItem.class, oid);
        }

        if (scheduleItem != null) {
            return MyScheduleHandler.removeFromSchedule(scheduleItem);
        } else {
            return 4;
        }
    }

    /**
     * Finds a schedule item using the session oid
     *
     * @param sessionOid The session oid.
     * @return The corresponding schedule item.
     */
    public static ScheduleItem findScheduleItemBySessionOid(String sessionOid) {
        // Matches on the record oid alone, with any table name and any status, including deleted
        // items. The first match is returned.
        String criteria = String.format("%s = ?", "entity_record_oid");
        return ScheduleItem.findFirstByCriteria(ScheduleItem.class, criteria, sessionOid);
    }

    /**
     * Returns whether the user can check in, is already checked in, or has no action for the activity.
     *
     * @param tableName The activity table name.
     * @param oid       The activity oid.
     * @return An available action based on a user's checkin state. One of CHECKIN, CHECKED_IN or NO_AVAILABLE_ACTION.
     * @see AvailableAction
     */
    public AvailableAction getNextAvailableCheckinUserAction(String tableName, String oid) {
        AvailableAction action = AvailableAction.NO_AVAILABLE_ACTION;

        // Only show available checkin related action if event is checkin enabled
        Event activeEvent = Event.getSelectedEvent();
        if (activeEvent == null) {
            return action;
        }
        if (!activeEvent.isCheckinEnabled()) {
            return action;
        }

        // Look to see if this activity exists in the mySchedule records
        ScheduleItem si = getScheduleItem(tableName, oid);
        // An existing schedule item is resolved to the entity it points at, so a schedule_items
        // oid leads to its session. Freeform appointments have no entity table name, so
        // findSession returns null for them.
        if (si != null) {
            tableName = si.getEntityTableName();
            oid = si.getEntityRecordOid();
        } else {
            // If no schedule item is found, only a direct "activities" reference can still find a
            // session. Clearing the oid makes findSession return null for any other table.
            if (!tableName.equals("activities")) {
                oid = null;
            }
        }

        // Find the activity itself
        Session session = findSession(tableName, oid);

        // Without a backing session there is no checkin action
        if (session == null) {
            return action;
        }

        // Set the action based on whether the user is checked in
        if (!session.userHasCheckedIn()) {
            action = AvailableAction.CHECKIN;
        } else {
            action = AvailableAction.CHECKED_IN;
        }

        return action;
    }

    /**
     * Retrieves a scheduleItem using the activity table name and oid.
     *
     * @param tableName The table name.
     * @param oid       The Table oid.
     * @return The corresponding schedule item.
     */
    private ScheduleItem getScheduleItem(String tableName, String oid) {
        ScheduleItem item = null;
        if (tableName != null && oid != null) {
            // Table names are compared case-sensitively here, while findSession ignores case. Null
            // arguments or other tables give null.
            if (tableName.equals("schedule_items")) {
                item = getScheduleItemByOid(oid);
            } else if (tableName.equals("activities")) {
                item = getScheduleItemFromSessionOid(oid);
            }
        }
        return item;
    }

    /**
     * Retrieves the schedule item using the session oid.
     *
     * @param sessionOid The session oid.
     * @return The corresponding schedule item.
     */
    private ScheduleItem getScheduleItemFromSessionOid(String sessionOid) {
        // Unlike findScheduleItemBySessionOid, this also requires the "activities" table and
        // excludes deleted items, so a removed session does not count here.
        String entityTableNameCriteria = String.format("%s = '%s'", "entity_table_name", "activities");
        String entityRecordOidCriteria = String.format("%s = ?", "entity_record_oid");
        String statusNotDeletedCriteria = String.format("ifnull(%s, '') != '%s'", "status", ScheduleItem.Status.deleted);
        String criteria = entityTableNameCriteria + " and " + entityRecordOidCriteria + " and " + statusNotDeletedCriteria;
        ScheduleItem item = SyncObject.findFirstByCriteria(ScheduleItem.class, criteria, sessionOid);
        return item;
    }

    /**
     * Retrieves the schedule item using the schedule item oid.
     *
     * @param oid The schedule item oid.
     * @return The corresponding schedule item.
     */
    private ScheduleItem getScheduleItemByOid(String oid) {
        String oidCriteria = String.format("%s = ?", "oid");
        String statusNotDeletedCriteria = String.format("ifnull(%s, '') != '%s'", "status", ScheduleItem.Status.deleted);
        String criteria = oidCriteria + " and " + statusNotDeletedCriteria;
        ScheduleItem item = SyncObject.findFirstByCriteria(ScheduleItem.class, criteria, oid);
        return item;
    }

}
