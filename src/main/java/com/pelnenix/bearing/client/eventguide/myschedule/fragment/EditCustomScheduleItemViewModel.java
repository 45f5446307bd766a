/*
 * Backs a data-bound form for creating or editing one custom schedule item, writing field edits
 * straight into the wrapped ScheduleItem. Start and end times are kept in order: moving one may
 * shift the other, and every start change rebuilds the reminder choices that still fit before the
 * start. Invitees come from an attendee picker activity as a fixed array plus a selected list.
 * Saving checks the selected attendees in the background, then adds or updates the item, its
 * invitees and its reminder on the main thread, and finishes the activity with a result. The
 * fragment must be attached during construction and before any dialog, picker or save step,
 * because those read its resources, context or activity; onDetach clears it.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerActivity;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.reminders.ReminderManager;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.SimpleTextWatcher;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.date.DateUtility;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EditCustomScheduleItemViewModel extends BaseObservable {

    private static final String TAG = EditCustomScheduleItemViewModel.class.getSimpleName();
    /**
     * Passed to the picker as its fixed list; when this is non-empty, save skips attendee
     * validation and the update path skips appointment analytics.
     */
    private Attendee[] immutableAttendees;
    /**
     * Never null: it starts empty and its setter swaps a null argument for an empty list.
     */
    private ArrayList<Attendee> selectedAttendees = new ArrayList<>();
    private ArrayAdapter<CharSequence> reminderAdapter;
    private final TimeZone eventTimeZone;
    private final MyScheduleHandler scheduleHandler;
    /**
     * Index into reminderAdapter, where 0 is always the first entry; addOrUpdateScheduleItem hands
     * it to ReminderManager.
     */
    private int reminderSelection;
    private ScheduleItem scheduleItem;
    /**
     * Taken from the saved state when present, else the schedule view context; both the add and
     * update paths report it to analytics.
     */
    private TrackedParameterContext editContext;
    /**
     * Cleared by onDetach; finishWithStatus checks for null, but the other fragment users do not.
     */
    private Fragment frag;
    final Event event;

    /**
     * initialSavedState must be non-null, and frag must already be attached, since adjustReminder
     * reads its resources and context.
     */
    EditCustomScheduleItemViewModel(Fragment frag,  Bundle initialSavedState, Event event, ScheduleItem scheduleItem) {
        this.frag = frag;
        this.event = event;
        eventTimeZone = TimeZone.getTimeZone(event.getTimeZone());
        this.scheduleItem = scheduleItem;
        this.reminderSelection = 0;
        scheduleHandler = new MyScheduleHandler();
        if (initialSavedState.containsKey("editContextKey")) {
            editContext = (TrackedParameterContext) initialSavedState.getSerializable("editContextKey");
        } else {
            editContext = TrackedParameterContext.ACTION_CONTEXT_SCHEDULE_VIEW;
        }

        // We need to set the default date/reminder if we're editing an existing item,
        // or create a new one if we're not. Only do this the first time created - before adapters are set.
        if (scheduleItem.getStartDatetime() == null) {
            // Bundle.getLong yields 0 for a missing key, so only a stored negative value takes the
            // fallback to the current time.
            long startDate = initialSavedState.getLong("startDateTime");
            Date startDateTime;
            if (startDate >= 0) {
                startDateTime = new Date(startDate);
            } else {
                CCLogger.warn(TAG, "onCreateView: ", "start datetime null while initializing view");
                startDateTime = new Date(); // default to now
            }
            // Done before setStartDateTime so the default end time and the reminder list are built
            // from the adjusted start.
            startDateTime = checkStartDateIsToday(startDateTime);
            setStartDateTime(startDateTime);
        } else {
            // An existing item keeps its times; only the reminder list and selection are rebuilt
            // from its start.
            adjustReminder(getStartDateTime());
        }
    }

    /**
     * Stores the item and both attendee collections under fixed keys; reminderSelection and
     * editContext are not written here.
     */
    public void saveData(Bundle outState){
        outState.putParcelable("schedule_item", getScheduleItem());
        outState.putParcelableArray("immutableAttendees", immutableAttendees);
        outState.putParcelableArrayList("selectedAttendees", selectedAttendees);
    }

    /**
     * Removes the old watcher before adding the new one, so rebinding never leaves two watchers
     * writing to the item; a null newWatcher only removes.
     */
    public static void setTextChangedListener(TextView textView, TextWatcher oldWatcher, TextWatcher newWatcher) {
        textView.removeTextChangedListener(oldWatcher);
        if (newWatcher != null) {
            textView.addTextChangedListener(newWatcher);
        }
    }

    /**
     * Both attendee setters raise the same property id, so any view bound to it is refreshed from
     * whichever list changed.
     */
    public void setImmutableAttendees(Attendee[] immutableAttendees){
        this.immutableAttendees = immutableAttendees;
        notifyPropertyChanged(23);
    }

    public void setSelectedAttendees(ArrayList<Attendee> selectedAttendees) {
        if(selectedAttendees != null) {
            this.selectedAttendees = selectedAttendees;
        }else{
            this.selectedAttendees = new ArrayList<>();
        }
        notifyPropertyChanged(23);
    }

    /**
     * Works in the event's time zone. A start on another day at 15:47:30 becomes 08:00:00 that
     * day; a start today at 15:47:30 keeps its hour and minute and becomes 15:47:00. Seconds and
     * milliseconds are always zeroed.
     */
    private Date checkStartDateIsToday(Date date) {
        Calendar startDateTime = Calendar.getInstance(eventTimeZone);
        startDateTime.setTime(date);
        if (!DateUtility.isToday(startDateTime)) {
            startDateTime.set(Calendar.HOUR_OF_DAY, 8);
            startDateTime.set(Calendar.MINUTE, 0);
        }
        startDateTime.set(Calendar.SECOND, 0);
        startDateTime.set(Calendar.MILLISECOND, 0);
        return startDateTime.getTime();
    }

    final Fragment getFragment() {
        return frag;
    }

    @Bindable
    public String getTitle() {
        return scheduleItem.getName();
    }

    public void onDetach() {
        frag = null;
    }

    public ScheduleItem getScheduleItem() {
        return scheduleItem;
    }

    /**
     * Each call returns a new watcher that writes every change into the item's name without a
     * property notification, so the field is not pushed back into the view.
     */
    public TextWatcher getTitleWatcher() {
        return new SimpleTextWatcher() {
            @Override
            public void onTextChanged(final String text) {
                scheduleItem.setName(text);
            }
        };
    }

    /**
     * True while the item has no oid; addOrUpdateScheduleItem makes the same test to choose
     * between its add and update paths.
     */
    @Bindable
    public boolean isNewScheduleItem(){
        return TextUtils.isEmpty(scheduleItem.getOid());
    }

    @Bindable
    public String getLocation() {
        return scheduleItem.getLocation();
    }

    public TextWatcher getLocationWatcher() {
        return new SimpleTextWatcher() {
            @Override
            public void onTextChanged(final String text) {
                scheduleItem.setLocation(text);
            }
        };
    }

    public Date getStartDateTime() {
        return scheduleItem.getStartDatetime();
    }

    /**
     * The end is moved when it is missing or not after the new start: start 09:30 with end 09:00
     * or 09:30 gives end 10:30. The call into setEndDateTime cannot recurse back, since the new
     * end is always later than the start.
     */
    private void setStartDateTime(Date date){
        scheduleItem.setStartDatetime(date);
        // Move the end time to 1 hour after the start time when it is missing or not after the start
        Date date2 = getEndDateTime();
        if (date2 == null || date.compareTo(date2) >= 0) {
            Calendar cal = Calendar.getInstance(eventTimeZone);
            cal.setTime(date);
            cal.add(Calendar.HOUR_OF_DAY, 1);
            setEndDateTime(cal.getTime());
        }
        notifyPropertyChanged(41);
        notifyPropertyChanged(40);
        // Runs on every start change, so the reminder list always matches the current start.
        adjustReminder(date);
    }

    /**
     * A null date yields null text rather than throwing, which covers an item with no start or end
     * yet.
     */
    private String getDate(Date date){
        if(date == null) return null;
        return DateUtility.formattedTimestamp("EEE, MMM dd, yyyy", date);
    }

    private String getTime(Date date){
        if(date == null) return null;
        return DateUtility.formattedTimestamp("h:mm a", date);
    }

    @Bindable
    public String getStartDate(){
        return getDate(getStartDateTime());
    }

    @Bindable
    public String getStartTime(){
        return getTime(getStartDateTime());
    }

    public Date getEndDateTime() {
        return scheduleItem.getEndDatetime();
    }

    /**
     * An end before the start clears the end and makes the chosen time the new start;
     * setStartDateTime then puts the end one hour later. Start 10:00 with end picked at 09:00
     * gives start 09:00 and end 10:00. An end equal to the start is stored as is.
     */
    private void setEndDateTime(Date date){
        Date date2 = getStartDateTime();
        if (date2 == null || date2.compareTo(date) > 0) {
            scheduleItem.setEndDatetime(null);
            // End before start: move the start to this date instead
            setStartDateTime(date);
        } else {
            scheduleItem.setEndDatetime(date);
            notifyPropertyChanged(13);
            notifyPropertyChanged(12);
        }
    }

    @Bindable
    public String getEndDate(){
        return getDate(getEndDateTime());
    }

    @Bindable
    public String getEndTime(){
        return getTime(getEndDateTime());
    }

    public String getDescription() {
        return scheduleItem.getNote();
    }

    public TextWatcher getDescriptionWatcher() {
        return new SimpleTextWatcher() {
            @Override
            public void onTextChanged(final String text) {
                scheduleItem.setNote(text);
            }
        };
    }

    /**
     * Shows the first attendee's full name, taken from the fixed array first and then from the
     * selected list, followed by a count of the rest. Three invitees in total give "Ann Lee, +2".
     * With none, the no-invitees string is shown.
     */
    @Bindable
    public String getInvitees() {
        Attendee first = null;
        String attendeesText = null;
        if(immutableAttendees != null && immutableAttendees.length > 0){
            first = immutableAttendees[0];
        } else if (selectedAttendees.size() > 0) {
            first = selectedAttendees.get(0);
        }
        if(first != null){
            FullName firstName = new FullName(first.getFirstName(), first.getLastName(), null, first.getSuffix(), 200);
            attendeesText = firstName.toString();
        }

        int totalInvitees = 0;
        if(immutableAttendees != null){
            totalInvitees+= immutableAttendees.length;
        }
        totalInvitees += selectedAttendees.size();
        if(totalInvitees > 1){
            attendeesText += ", +" + (totalInvitees - 1);
        }

        if(TextUtils.isEmpty(attendeesText)){
            attendeesText = ApplicationDelegate.getContext().getString(R.string.schedule_item_form_no_invitees);
        }

        return attendeesText;
    }

    @Bindable
    public SpinnerAdapter getReminderAdapter() {
        return reminderAdapter;
    }

    /**
     * The adapter is replaced on each reminder rebuild, and the property notification makes the
     * bound spinner take the new list.
     */
    private void setReminderAdapter(ArrayAdapter<CharSequence> reminderAdapter){
        this.reminderAdapter = reminderAdapter;
        notifyPropertyChanged(35);
    }

    @Bindable
    public int getReminderSelection(){
        return reminderSelection;
    }

    /**
     * Selections store the position without a property notification, so the spinner's own choice
     * is not sent back to it. Nothing selected resets to index 0.
     */
    public AdapterView.OnItemSelectedListener getReminderListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                reminderSelection = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                reminderSelection = 0;
            }
        };
    }

    /**
     * Unlike the listener, this notifies, so the spinner follows selections made in code.
     */
    private void setReminderSelection(int pos){
        reminderSelection = pos;
        notifyPropertyChanged(36);
    }

    /**
     * Tries reminder indexes 4 down to 1. For each, it adds that interval to the current time and
     * stops at the first index whose fire time is not after startDate, so numIntervals ends as the
     * highest index that still fits, or 0. For example, if index 2 meant 15 minutes and index 3
     * meant 60, a start 40 minutes away would keep entries 0 to 2. startDate must be non-null.
     */
    private void adjustReminder(Date startDate) {
        Calendar calendar = Calendar.getInstance();
        String[] reminders = null;
        int numIntervals = 4;
        for (; numIntervals>=1; numIntervals--) {
            calendar.add(Calendar.MINUTE, Reminder.reminderIntervalMinutesForIndex(numIntervals));
            if (startDate.compareTo(calendar.getTime()) >= 0) {
                break;
            }
            // The calendar is reset to now on each pass so that intervals are not summed across
            // indexes.
            calendar = Calendar.getInstance();
        }
        reminders = Arrays.copyOfRange(getFragment().getResources().getStringArray(R.array.reminder_intervals), 0, numIntervals+1); // still add 1 because 0 always exists
        setReminderAdapter(new ArrayAdapter<>(getFragment().getContext(), R.layout.spinner_item, reminders));
        reminderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The selection is reset before matching, so an existing reminder whose offset is not
        // among the kept entries falls back to entry 0.
        setReminderSelection(0);
        ScheduleItem item = scheduleItem;
        Reminder reminder = Reminder.reminderForRemindable(item);
        if (reminder != null) {
            // The existing reminder's offset in minutes is matched exactly against each kept
            // index; the first match is selected and ends the method.
            int diffMinutes = DateUtility.differenceInMinutes(reminder.getStartDatetime(), reminder.getFireDate());
            for (int pos = 1; pos<=numIntervals; pos++) {
                // If there is an exact match, select that.
                if (Reminder.reminderIntervalMinutesForIndex(pos) == diffMinutes) {
                    setReminderSelection(pos);
                    return;
                }
            }
        }
    }

    /**
     * With no selected event or no appointment mode, the mode counts as "none", so the section
     * shows only when the feature flag is on and the mode is "native".
     */
    public boolean showAttendeesSection(){
        String  appointmentMode = "none";
        if(Event.getSelectedEvent() != null && Event.getSelectedEvent().getAppointmentMode() != null){
            appointmentMode = Event.getSelectedEvent().getAppointmentMode();
        }
        return ApplicationSettings.isFeatureEnabled("attendee_appointments") && "native".equals(appointmentMode);
    }

    /**
     * Only the hour and minute change, set in the event's time zone on a copy of initialDate, so
     * the day and seconds are kept. The result goes through setDate, so the start and end ordering
     * rules still apply. The dialog uses the 12-hour clock.
     */
    public void showTimePickerDialog(ScheduleDate forDate, final Date initialDate, View view) {
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar cal = Calendar.getInstance(eventTimeZone);
                cal.setTime(initialDate);
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                setDate(forDate, cal);
            }
        };
        Calendar initialDateCal = Calendar.getInstance(eventTimeZone);
        initialDateCal.setTime(initialDate);
        TimePickerDialog tpd = new TimePickerDialog(
                view.getContext(), listener,
                initialDateCal.get(Calendar.HOUR_OF_DAY),
                initialDateCal.get(Calendar.MINUTE), false);
        tpd.show();
    }

    /**
     * Routes the picked time to the setter that keeps start and end in order; the two setters
     * apply different adjustments.
     */
    private void setDate(ScheduleDate forDate, Calendar cal) {
        switch (forDate) {
            case DATE_START:
                setStartDateTime(cal.getTime());
                break;
            case DATE_END:
                setEndDateTime(cal.getTime());
                break;
        }
    }

    /**
     * Changes only the day, month and year in the event's time zone and keeps initialDate's time
     * of day. The pre-filled values are also read in that zone, so the dialog matches the times
     * shown for the event.
     */
    public void showDatePickerDialog(ScheduleDate forDate, final Date initialDate, View view) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance(eventTimeZone);
                cal.setTime(initialDate);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.YEAR, year);
                setDate(forDate, cal);
            }
        };
        Calendar initialDateCal = Calendar.getInstance(eventTimeZone);
        initialDateCal.setTime(initialDate);
        DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), listener,
                initialDateCal.get(Calendar.YEAR),
                initialDateCal.get(Calendar.MONTH),
                initialDateCal.get(Calendar.DAY_OF_MONTH));
        // Hides the calendar view so that only the field pickers are shown.
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        datePickerDialog.show();
    }

    /**
     * Needs the fragment attached to an activity, because the dialog is shown through that
     * activity's support fragment manager.
     */
    private void showRemovedFromEventDialog() {
        DialogFragment dialogFragment = new AccessDialogBuilder.Simple(AccessDialogBuilder.Type.ACCESS_REVOKED_RESTRICTED_ACCESS).build();
        if (dialogFragment != null) {
            dialogFragment.show(getFragment().getActivity().getSupportFragmentManager(), "alertDialog");
        }
    }

    /**
     * Checks run in this order: the user must be signed in, then, only when a selected event oid
     * exists, the user must not be blocked from it and the fixed attendees must number fewer than
     * 9. The picker's result returns to the fragment under request code 2017.
     */
    public void onAddInvitees(){
        if(!AuthenticationHelper.isAuthenticated()){
            showToast(R.string.schedule_new_schedule_item_invitee_alert_message);
            return;
        }

        String eventId = Event.getSelectedEventOid();
        if(!TextUtils.isEmpty(eventId)) {
            if(User.getInstance().isBlockedFromEvent(eventId)) {
                showRemovedFromEventDialog();
                return;
            }

            int maxNumInvitees = 9;
            if((immutableAttendees != null && (immutableAttendees.length >= maxNumInvitees))){
                showToast(R.string.schedule_add_invitees_errors_max_reached);
                return;
            }
        }

        Intent intent = AttendeePickerActivity.buildAttendeePickerIntent(getFragment().getContext(), AttendeePickerViewModel.Type.APPOINTMENT, immutableAttendees, selectedAttendees);
        getFragment().startActivityForResult(intent, 2017);
        getFragment().getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * An empty title stops the save with a toast and leaves the screen open.
     */
    public void onSave() {
        if(TextUtils.isEmpty(getTitle())){
            showToast(R.string.schedule_new_schedule_item_activity_title_missing_alert_message);
        } else {
            save();
        }
    }

    /**
     * Runs on the main thread from save. A new item is marked native with edit and delete actions
     * and saved locally as added before it is sent. Invitees are added at once for an existing
     * item, but for a new one only after the request ends, on both success and error. A failure
     * while creating the reminder is logged and does not stop the save. Returns whether the item
     * had an oid on entry.
     */
    boolean addOrUpdateScheduleItem() {
        boolean existingItem = !TextUtils.isEmpty(scheduleItem.getOid());
        if (!existingItem) {
            scheduleItem.setAppointmentType("native");
            scheduleItem.setAvailableActions(Arrays.asList("edit", "delete"));
            scheduleItem.saveWithStatus(ScheduleItem.Status.added);
        } else {
            scheduleItem.setIsUserUpdated(true);
        }

        final List<ScheduleItemInvitee> invitees = ScheduleItemInvitee.addAttendeesToScheduleItemInLocalDb(User.getInstance().getIdent(), scheduleItem.getOid(), selectedAttendees);
        if(existingItem){
            scheduleHandler.updateScheduleItem(scheduleItem);
            scheduleHandler.addInvitees(invitees);

            if((immutableAttendees == null || immutableAttendees.length == 0) && selectedAttendees.size() > 0){
                // Report new invitations to analytics. Don't count Personal (non-invitation) schedule items.
                AnalyticsEngine.logAppointment(scheduleItem, editContext);
            }
        } else {
            HttpClientResultCallback callBack = new HttpClientResultCallback() {
                @Override
                public void didStartRequest() {
                }

                @Override
                public void didFinishRequest(int responseCode, HttpHeaders headers, Object content) {
                    scheduleHandler.addInvitees(invitees);
                    showToast(R.string.schedule_new_schedule_item_appointment_created);
                }

                @Override
                public void didFinishWithError(HubError error) {
                    scheduleHandler.addInvitees(invitees);
                    // if invitee list is not empty and device is offline show Offline Toast.
                    if(invitees.size() > 0  && error.getStatusCode() == HubError.HubErrorCode.DEVICE_OFFLINE) {
                        showToast(R.string.appointment_offline_creation_toast);
                    } else {
                        showToast(R.string.schedule_new_schedule_item_appointment_created);
                    }
                }
            };
            scheduleHandler.addToSchedule(scheduleItem, callBack);
            AnalyticsEngine.logAppointment(scheduleItem, editContext);
        }

        try {
            ReminderManager reminderManager = new ReminderManager(ApplicationDelegate.getContext());
            reminderManager.dialogSelectedOptionAtIndexWithRemindable(getReminderSelection(), scheduleItem, TrackedParameterContext.ACTION_CONTEXT_SCHEDULE_VIEW);
        } catch (Exception ex) {
            CCLogger.error(TAG, "addScheduleItem", String.format("Error creating reminder for custom schedule item = %s. Error message = %s", scheduleItem, ex.getLocalizedMessage()), ex);
        }
        return existingItem;
    }

    /**
     * The background step checks the selected attendees only when there are no fixed attendees. It
     * looks up their idents and requires one found attendee per selected entry, so any missing
     * ident fails the check. The post step then either shows a toast and stays on the screen, or
     * saves and finishes.
     */
    private void save(){
        AsyncTask task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                boolean validAttendee = true;
                if((immutableAttendees == null || immutableAttendees.length == 0) && selectedAttendees.size() > 0){ // creating a new appointment, check if selectedAttendees are valid.
                    List<String> selectedAttendeesIds = new ArrayList<>();
                    for(Attendee attendee : selectedAttendees){
                        selectedAttendeesIds.add(attendee.getIdent());
                    }
                    List<Attendee> immutableAttendees = Attendee.getAttendees(selectedAttendeesIds);
                    if(immutableAttendees.size() == selectedAttendees.size()){
                        validAttendee = true;
                    } else {
                        validAttendee = false;
                    }
                }
                return validAttendee;
            }

            @Override
            protected void onPostExecute(final Boolean validAttendee)
            {
                if(!validAttendee){
                    showToast(R.string.appointment_invalid_attendee_toast);
                    return;
                }

                // Add/update the new schedule item and add the invitees.
                boolean existing = addOrUpdateScheduleItem();

                // Return to the previous screen with the result
                finishWithStatus(existing ? Extra.SCHEDULE_ITEM_UPDATED : Extra.SCHEDULE_ITEM_ADDED);
            }
        };
        if (!(task instanceof AsyncTask)) {
            task.execute();
        } else {
            AsyncTaskInstrumentation.execute(task, new Void[0]);
        }
    }

    /**
     * If the fragment is detached or has no activity, nothing is set and the screen stays open.
     * Otherwise the status and the item are returned with RESULT_OK.
     */
    final void finishWithStatus(int status) { // set result and finish
        Intent intent = new Intent();
        intent.putExtra("itemStatusKey", status);
        intent.putExtra("addedScheduleItem", scheduleItem);
        Fragment fragment = getFragment();
        Activity activity = fragment != null ? fragment.getActivity() : null;
        if (activity == null) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Uses the application context, so it still works after the fragment has detached.
     */
    final void showToast(int resId) {
        Toast.makeText(ApplicationDelegate.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the shared picker dialogs which time, start or end, a chosen value should be written
     * to.
     */
    public enum ScheduleDate {
        DATE_START,
        DATE_END;
    }
}
