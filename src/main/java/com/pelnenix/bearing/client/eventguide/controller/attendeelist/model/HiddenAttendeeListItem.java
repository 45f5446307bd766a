package com.pelnenix.bearing.client.eventguide.controller.attendeelist.model;

/**
 * The item ending the attendee list when some attendees are hidden from it: the list shows a notice in its place.
 */
public final class HiddenAttendeeListItem
{
    /** The one marker item, recognised by identity. */
    public static final AttendeeListItem instance = new AttendeeListItem.Builder().build();

    private HiddenAttendeeListItem()
    {
    }
}
