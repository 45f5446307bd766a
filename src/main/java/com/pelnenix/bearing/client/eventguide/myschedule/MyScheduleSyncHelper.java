package com.pelnenix.bearing.client.eventguide.myschedule;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;

public class MyScheduleSyncHelper {

    private static CompassHubHandler handler = new CompassHubHandler();

    private static final String TAG = MyScheduleSyncHelper.class.getSimpleName();

    /**
     * Updates the schedule item on the server.
     *
     * @param scheduleItem The schedule item to update
     */
    public static void updateScheduleItem(ScheduleItem scheduleItem) {
        // Only do network request if user is authenticated
        if (AuthenticationHelper.isAuthenticated()) {
            String scheduleItemUpdateUrl = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MY_SCHEDULE_UPDATE_ITEM_URL)
                    .appendEncodedPath(scheduleItem.getOid()).toString();
            handler.doUpdate(scheduleItemUpdateUrl, scheduleItem, null, true);
        }
    }

    /**
     * Adds a specified schedule item to My Schedule
     *
     * @param scheduleItem The schedule item to add to My Schedule.
     */
    public static void addToSchedule(ScheduleItem scheduleItem) {
        addToSchedule(scheduleItem, null);
    }

    public static void addToSchedule(ScheduleItem scheduleItem, HttpClientResultCallback callback) {
        String scheduleItemAddUrl = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MY_SCHEDULE_ADD_ITEM_URL).toString();
        handler.doCreate(scheduleItemAddUrl, scheduleItem, callback);
    }

    /**
     * Updates the invitee on the server.
     *
     * @param invitee The invitee to update.
     * @return the result of the update request, or true if the user is not authenticated
     */
    public static boolean updateInvitee(final ScheduleItemInvitee invitee) {
        // Only do network request if user is authenticated
        boolean successfulNetworkRequest = true;
        if (AuthenticationHelper.isAuthenticated()) {
            String inviteeUpdateUrl = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MY_SCHEDULE_ADD_INVITEE_URL)
                    .appendEncodedPath(invitee.getScheduleItemOID())
                    .appendEncodedPath("schedule_item_invitees")
                    .appendEncodedPath(invitee.getOid()).toString();
            successfulNetworkRequest = handler.doUpdate(inviteeUpdateUrl, invitee, null, true);
        }
        return successfulNetworkRequest;
    }

    public static void addToInvitees(final ScheduleItemInvitee invitee) {
        // Only do network request if user is authenticated
        if (AuthenticationHelper.isAuthenticated()) {
            String inviteeCreateUrl = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MY_SCHEDULE_ADD_INVITEE_URL)
                    .appendEncodedPath(invitee.getScheduleItemOID())
                    .appendEncodedPath("schedule_item_invitees")
                    .toString();
            handler.doCreate(inviteeCreateUrl, invitee);
        }
    }

    /**
     * Deletes a specified schedule item from My Schedule.
     *
     * @param item The schedule item to delete.
     * @return the result of the delete request, or true if the user is not authenticated
     */
    public static boolean deleteFromSchedule(ScheduleItem item) {
        boolean success = true;
        if (AuthenticationHelper.isAuthenticated()) {
            String scheduleItemDeleteUrl = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MY_SCHEDULE_DELETE_ITEM_URL)
                    .appendEncodedPath(item.getOid()).toString();
            success = handler.doDelete(scheduleItemDeleteUrl, item);
        }
        item.delete();
        return success;
    }
}
