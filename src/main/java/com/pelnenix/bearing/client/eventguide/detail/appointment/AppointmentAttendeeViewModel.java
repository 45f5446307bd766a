/*
 * Backs the display of one appointment attendee. It holds the attendee, picks a visibility for
 * optional text, styles a label for the invitation state, and opens the attendee's detail screen
 * on click. newInstance() creates it with the attendee already set. loadAppointmentState() is
 * static and works on any TextView it is given together with a state.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

public class AppointmentAttendeeViewModel {

    public AppointmentAttendee attendee;

    public static AppointmentAttendeeViewModel newInstance(AppointmentAttendee attendee) {
        final AppointmentAttendeeViewModel viewModel = new AppointmentAttendeeViewModel();
        viewModel.attendee = attendee;
        return viewModel;
    }

    /**
     * Null or empty text gives GONE, so the view takes no layout space. Any other text gives
     * VISIBLE.
     */
    public int getTextViewVisibility(String text) {
        return TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
    }

    /**
     * A null state hides the label and returns early. ACCEPTED, DECLINED and PENDING each set a
     * matching text and a left-side icon. Every non-null state ends by making the label visible,
     * including one not listed, which keeps whatever text it had before.
     */
    public static void loadAppointmentState(TextView textView, ScheduleItemInvitee.State state) {
        if (state == null) {
            textView.setVisibility(View.GONE);
            return;
        }

        switch (state) {
            case ACCEPTED:
                textView.setText(R.string.universal_accepted);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_accepted, 0, 0, 0);
                break;

            case DECLINED:
                textView.setText(R.string.universal_declined);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_declined, 0, 0, 0);
                break;

            case PENDING:
                textView.setText(R.string.universal_pending);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pending, 0, 0, 0);
                break;

            default:
        }

        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the attendee has no detail URL. Otherwise it builds an activity intent
     * from that URL and starts it from the clicked view's context.
     */
    public void showDetailPage(View view) {
        if (TextUtils.isEmpty(attendee.getDetailUrl())) {
            return;
        }

        Context context = view.getContext();
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, attendee.getDetailUrl());

        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity, such as the application context.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
