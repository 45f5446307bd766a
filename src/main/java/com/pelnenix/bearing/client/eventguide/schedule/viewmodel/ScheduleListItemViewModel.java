/*
 * Copies one row of a schedule cursor into a flat holder of session fields and derives its
 * scheduling flags. buildScheduleListItemViewModel reads each column through three helpers that
 * tolerate absent columns, giving null, false or 0. It then adjusts isScheduled and the pending
 * flags from registrationStatus. getCapacityStatus hands these values, together with a waitlist
 * policy and a user, to Session.getCapacityStatus.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.util.CCLogger;

public class ScheduleListItemViewModel
{
	// queried base values
	public String oid;
	public String name;
	public String description;
	public String location;
	public String track;
	public String trackColor;
	public String startDateTime;
	public String endDateTime;
	public String assetUrl;
	public String iconName;
	public String scheduleItemOid;
	public String registrationStatus;
	public String activityOid;
	public String myInvitationState;
	public String sessionState;
	public String capacityType;
	public String sessionExternalSource;
	public String appointmentType;
	
	// numeric, boolean and derived values
	public int numOfInviteesSent;
	public int numOfNoneDeclinedSent;
	/**
	 * Both pending flags start false and are set only for pending_registration or
	 * pending_unregistration rows.
	 */
	public boolean isProcessingUserAction = false;
	public boolean isReservationPending = false;
	public boolean isEditable;
	public boolean isOrganizer;
	public boolean isScheduled = false; // assume the session hasn't been scheduled

	private final static String TAG = ScheduleListItemViewModel.class.getSimpleName();

	/**
	 * Companion factory method for extracting dao sub-object values from a
	 * schedule cursor. Returns a newly-created
	 * and filled schedule list item view model.
	 * 
	 * @param cursor (assumed not to be null)
	 * @return newly-created sub-viewmodel
	 */
	public static ScheduleListItemViewModel buildScheduleListItemViewModel(Cursor cursor)
	{
		// set view model values from the database
		ScheduleListItemViewModel model = new ScheduleListItemViewModel();
		// Reads the row the cursor is currently positioned on; the caller is responsible for
		// moving the cursor.
		model.oid = getCursorStringValue(cursor, "oid");
		model.name = getCursorStringValue(cursor, "name");
		model.location = getCursorStringValue(cursor, "location_name");
		model.track = getCursorStringValue(cursor, "track_name");
		model.trackColor = getCursorStringValue(cursor, "track_color");
		model.description = getCursorStringValue(cursor, "description");
		model.startDateTime = getCursorStringValue(cursor, "start_datetime");
		model.endDateTime = getCursorStringValue(cursor, "end_datetime");
		model.assetUrl = getCursorStringValue(cursor, "asset_url");
		model.iconName = getCursorStringValue(cursor, "icon_name");
		model.scheduleItemOid = getCursorStringValue(cursor, "schedule_item_oid");
		model.registrationStatus = getCursorStringValue(cursor, "registration_status");
		model.activityOid = getCursorStringValue(cursor, "activity_oid");
		model.myInvitationState = getCursorStringValue(cursor, "my_invitation_state");
		model.isEditable = getCursorBooleanValue(cursor, "is_editable");
		model.isOrganizer = getCursorBooleanValue(cursor, "my_invitation_is_organizer");
		model.numOfInviteesSent = getCursorIntegerValue(cursor, "sent_invitees_count");
		model.numOfNoneDeclinedSent = getCursorIntegerValue(cursor, "non_declined_sent_invitees_count");
		// An item counts as scheduled when it has a non-empty schedule item oid; a null from a
		// missing column also gives false.
		model.isScheduled = !TextUtils.isEmpty(model.scheduleItemOid);
		model.sessionState = getCursorStringValue(cursor, "session_state");
		model.capacityType = getCursorStringValue(cursor, "capacity_type");
		model.sessionExternalSource = getCursorStringValue(cursor, "session_external_source");
		model.appointmentType = getCursorStringValue(cursor, "appointment_type");

		// set derived values
		if (model.registrationStatus != null && (model.registrationStatus.equals(ScheduleItem.RegistrationStatus.pending_registration.name()) || model.registrationStatus.equals(ScheduleItem.RegistrationStatus.pending_unregistration.name())))
		{
			model.isProcessingUserAction = true;
			model.isReservationPending = true;
			if (model.registrationStatus.equals(ScheduleItem.RegistrationStatus.pending_registration.name()))
				model.isScheduled = false;
		}


		return model;
	}

	/**
	 * Combines this row's values with the caller's waitlist policy and user; the meaning of the
	 * returned int is defined by Session.getCapacityStatus.
	 */
	public int getCapacityStatus(boolean fullWaitlistPolicy, User user) {
		return Session.getCapacityStatus(isScheduled, capacityType, sessionState, isReservationPending, fullWaitlistPolicy, sessionExternalSource, user);
	}

	private static String getCursorStringValue(Cursor cursor, String columnName)
	{
		// getColumnIndex returns -1 for a column the query did not select, so such fields stay
		// null instead of causing an error.
		int idx = cursor.getColumnIndex(columnName);
		return idx >= 0 ? cursor.getString(idx) : null;
	}

	private static boolean getCursorBooleanValue(Cursor cursor, String columnName)
	{
		String value = getCursorStringValue(cursor, columnName);
		// A missing column or SQL NULL counts as false; any other text is interpreted by
		// DatabaseQueryHelper.convertStringToBoolean.
		return value != null ? DatabaseQueryHelper.convertStringToBoolean(value) : false;
	}

	private static int getCursorIntegerValue(Cursor cursor, String columnName)
	{
		int intValue = 0;
		String value = getCursorStringValue(cursor, columnName);
		// Empty or missing values give 0 without parsing; text that is not an integer, such as
		// 3.5, is logged and also gives 0.
		if (!TextUtils.isEmpty(value))
		{
			try
			{
				intValue = Integer.parseInt(value);
			} catch (NumberFormatException exception)
			{
				CCLogger.warn(TAG, "parseStringToInt", exception.getMessage());
			}
		}

		return intValue;
	}
}
