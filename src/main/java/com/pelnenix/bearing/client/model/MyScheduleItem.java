package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.reminders.IRemindable;

/**
 * An item of the user's schedule that can be reminded of: a session put on the schedule or an appointment,
 * with the oid of the entity it stands for.
 */
public interface MyScheduleItem extends IRemindable {

    ScheduleItem.ScheduleType getType();

    String getEntityOid();
}
