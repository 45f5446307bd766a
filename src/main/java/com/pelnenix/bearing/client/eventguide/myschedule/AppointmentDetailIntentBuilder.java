package com.pelnenix.bearing.client.eventguide.myschedule;

import android.content.Context;
import android.content.Intent;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * Builds the intent that opens an appointment's detail page
 */
public class AppointmentDetailIntentBuilder {

    private final Event event;
    private final String scheduleItemOid;
    private final String title;
    private final String appointmentType;

    public AppointmentDetailIntentBuilder(Event event, String scheduleItemOid, String title, String appointmentType) {
        this.event = event;
        this.scheduleItemOid = scheduleItemOid;
        this.title = title;
        this.appointmentType = appointmentType;
    }

    public Intent build(Context context) {
        CompassUriBuilder builder = new CompassUriBuilder();
        builder.encodedPath("nx://detail");
        builder.appendQueryParameter("tableName", "schedule_items");
        builder.appendQueryParameter("oid", scheduleItemOid);

        // The intent must be built before the extras below can be added to it.
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, builder.toString());
        // The event extra is added only when an event was given, so the detail page can fall back
        // to its own choice.
        if (event != null) {
            intent.putExtra("com.pelnenix.activeEvent", event);
        }
        intent.putExtra("title", title);
        intent.putExtra("appointment_type", appointmentType);
        return intent;
    }
}
