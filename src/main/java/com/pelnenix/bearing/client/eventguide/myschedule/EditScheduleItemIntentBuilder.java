/*
 * Builds the Intent that opens the screen for creating or editing a schedule item within an event.
 * The static factory picks the target activity: the external appointment web view when the event
 * uses core appointments and the directive is null or "external", otherwise the custom schedule
 * item editor. Chained setters store optional values, and build() writes them into the shared
 * extras Bundle before createIntent adds the event and edit context. For the web view, build()
 * shows an offline dialog and returns null when no network is available.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.ExternalAppointmentWebViewActivity;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventKt;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.Date;

public class EditScheduleItemIntentBuilder {

    /**
     * Fixed by newInstance; build() compares it with the web view class to decide whether the
     * offline check and directive apply.
     */
    private Class activityClass;

    protected String scheduleItemOid;

    protected Date startDate;

    /**
     * Replaced, not merged, by extras(...); build() and createIntent then write their keys into
     * whichever Bundle is current, including one the caller passed in.
     */
    protected Bundle extras;

    private Event event;

    private Attendee attendee;

    private TrackedParameterContext editContext;

    private String title;

    private EditScheduleItemIntentBuilder(Class activityClass, Event event){
        this.activityClass = activityClass;
        this.extras = new Bundle();
        this.event = event;
    }
    /**
     * Same as a null directive, so an event that uses core appointments goes to the web view.
     */
    public static EditScheduleItemIntentBuilder newInstance(Event event){
        return EditScheduleItemIntentBuilder.newInstance(event, null);
    }

    public static EditScheduleItemIntentBuilder newInstance(Event event, String directive){
        Class activityClass;
        // Example: an event using core appointments with directive "custom" fails the second test
        // and gets EditCustomScheduleItemActivity.
        if (EventKt.useCoreAppointments(event) && ("external".equals(directive) || directive == null)) {
            activityClass = ExternalAppointmentWebViewActivity.class;
        } else {
            activityClass = EditCustomScheduleItemActivity.class;
        }

        return new EditScheduleItemIntentBuilder(activityClass, event);
    }

    public EditScheduleItemIntentBuilder extras(Bundle extras){
        this.extras = extras;
        return this;
    }

    public EditScheduleItemIntentBuilder scheduleItem(String scheduleItemOid){
        this.scheduleItemOid = scheduleItemOid;
        return this;
    }

    public EditScheduleItemIntentBuilder startDate(Date startDate){
        this.startDate = startDate;
        return this;
    }

    private Intent createIntent(Context context){
        Intent intent = new Intent(context, activityClass);
        if (editContext != null) {
            intent.putExtra("editContextKey", editContext);
        }
        if (event != null) {
            intent.putExtra("com.pelnenix.activeEvent", event);
        }
        if (attendee != null) {
            extras.putParcelable("prepopulate_invitee", attendee);
        }
        if (title != null) {
            extras.putString("title", title);
        }
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Callers must handle a null return, which happens only for the web view while offline.
     */
    public Intent build(Context context){
        if(activityClass.equals(ExternalAppointmentWebViewActivity.class)){
            if (!NetworkAvailabilityCheck.isNetworkAvailable()){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.universal_device_offline_header);
                // A null or empty oid means a new item, so the dialog shows the create error
                // rather than the edit error.
                if (TextUtils.isEmpty(scheduleItemOid)) {
                    builder.setMessage(R.string.appointment_external_offline_create_error);
                } else {
                    builder.setMessage(R.string.appointment_external_offline_edit_error);
                }

                builder.setPositiveButton(R.string.universal_ok, null);
                builder.show();
                return null;
            }


            extras.putString("directive", "external_form");
        }
        // A null or empty oid is not stored at all.
        if (!TextUtils.isEmpty(scheduleItemOid))
            extras.putString("oid", scheduleItemOid);

        if (startDate != null) {
            // Stored as epoch milliseconds from Date.getTime().
            extras.putLong("startDateTime", startDate.getTime());
        }
        return createIntent(context);
    }

    public EditScheduleItemIntentBuilder prepopulateAttendee(Attendee attendee) {
        this.attendee = attendee;
        return this;
    }

    public EditScheduleItemIntentBuilder editContext(TrackedParameterContext editContext) {
        this.editContext = editContext;
        return this;
    }

    public EditScheduleItemIntentBuilder title(String title) {
        this.title = title;
        return this;
    }
}
