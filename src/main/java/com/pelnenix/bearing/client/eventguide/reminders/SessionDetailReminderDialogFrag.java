package com.pelnenix.bearing.client.eventguide.reminders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.MyScheduleItem;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.pelnenix.util.date.DateUtility;

/**
 * This dialog fragment is shown from the session detail with a list of reminder options to choose from.
 * It is used for setting and editing reminders for items on detail
 */
public class SessionDetailReminderDialogFrag extends DialogFragment
{
    // The remindable item to set or edit the reminder for
    IRemindable remindable;

    /**
     * Create the ReminderDialogFrag with a selection list for the various reminder times.
     * @param savedInstanceState   Bundle to use when the application is not running.
     * @return  the created Dialog
     */
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // set up the data
        String[] reminderItems = getResources().getStringArray(R.array.reminder_intervals);
        if(savedInstanceState != null)
        {
            remindable = savedInstanceState.getParcelable("REMINDABLE");
        }
        final SessionDetailReminderDialogFrag dialogFragment = this;
        
        // determine which reminder is set.
        Reminder reminder = Reminder.reminderForRemindable(remindable);
        StringBuilder strLabel = new StringBuilder();

        strLabel.append(getText(R.string.reminder_set_reminder));
        strLabel.append(" - ");

        if(reminder != null)
        {
            // lookup that element of the array and update the current mode.
            int minutes = DateUtility.differenceInMinutes(reminder.getStartDatetime(), reminder.getFireDate());
            if(minutes == 60) strLabel.append(getString(R.string.reminder_1_hour_before));
            else if(minutes == 30) strLabel.append(getString(R.string.reminder_30_minutes_before));
            else if(minutes == 15) strLabel.append(getString(R.string.reminder_15_minutes_before));
            else if(minutes ==  5) strLabel.append(getString(R.string.reminder_5_minutes_before));
        }
        else
        {
            // set to the first
            String[] items = getResources().getStringArray(R.array.reminder_intervals);
            strLabel.append(items[0]);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(strLabel.toString())
                .setItems(reminderItems, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which )
                    {
                        // use the hosting activity for tracking when it supports it
                        TrackedParameterContext trackingContext = getActivity() instanceof TrackedParameterContext
                                ? (TrackedParameterContext) getActivity() : null;

                        boolean result = ApplicationDelegate.getAppDelegate().getSelectedEventGuideAdapter().getReminderManager()
                                .dialogSelectedOptionAtIndexWithRemindable(which, dialogFragment.remindable,
                                        trackingContext);

                        // On failure; show a failure toast.
                        if(!result) {
                            showFailureToastInContext(getActivity());
                        } else {
                            // otherwise trigger tracking
                            if(remindable instanceof MyScheduleItem) {
                                MyScheduleItem mySchedItem = (MyScheduleItem)remindable;
                                if(mySchedItem.getType() == ScheduleItem.ScheduleType.session && !TextUtils.isEmpty(mySchedItem.getEntityOid())) {
                                    Session session = Session.findFirstByOid(Session.class, mySchedItem.getEntityOid());

                                    if(session != null) {
                                        AnalyticsEngine.logEventSession(trackingContext, TrackedParameterValue.EVENT_SESSION_ADD_TO_SCHEDULE, session.getTrackingName(), session.getOid());
                                    }
                                }
                            }
                        }

                        // tell the page whether the item has a reminder now, so that its icon follows
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent()
                                    .putExtra("CREATED_OR_UPDATED", Reminder.reminderForRemindable(remindable) != null));
                        }

                        dialogFragment.dismiss();
                    }
                })
                .setNegativeButton(R.string.universal_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogFragment.dismiss();
                    }
                });
       // Create the AlertDialog object and return it
        return builder.create();
    }
    
    /**
     * Called generally from a previous frag to set up the base data
     * @param newRemindable   The remindable to show a reminder for.
     */
    public void setRemindable(IRemindable newRemindable) {
        remindable = newRemindable;
    }

    /**
     * Called internally to cache the state so we don't have to look it up somplace else.  
     * @param state   The Bundle instance that can be used by this method when the System recreats the Fragment.
     */
    public void onSaveInstanceState(Bundle state) {
        // just cache the remindable in here, in case we need to recreate it
        super.onSaveInstanceState(state);
        state.putParcelable("REMINDABLE", remindable);
    }

    /**
     * Show a failure toast if the failure toast owner's not nil.
     * @param context context to create a toast in.
     */
    static void showFailureToastInContext(Context context)
    {
        if(context == null) return;
        Toast.makeText(context, R.string.my_schedule_event_reminder_fail_toast_text ,Toast.LENGTH_SHORT).show();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
