/*
 * Wraps one Attendee for list binding. It supplies the name in the currently selected display
 * order and a helper that hides a text view when its text is empty.
 */
package com.pelnenix.bearing.client.eventguide.attendees.viewmodel;

import android.text.TextUtils;
import android.view.View;

import com.pelnenix.bearing.client.model.Attendee;

/**
 * View model used to display an attendee in the attendee list.
 */
public class AttendeeListItemViewModel {
    public Attendee attendee;

    public static AttendeeListItemViewModel newInstance(Attendee attendee) {
        AttendeeListItemViewModel viewModel = new AttendeeListItemViewModel();
        viewModel.attendee = attendee;
        return viewModel;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either gives GONE.
     */
    public int getTextViewVisibility(String text) {
        return TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
    }

    public String getAttendeeName() {
        return attendee.getOrderedDisplayName(Attendee.AttendeeDisplayOrder.get());
    }
}
