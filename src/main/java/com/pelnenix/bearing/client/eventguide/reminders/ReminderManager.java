package com.pelnenix.bearing.client.eventguide.reminders;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DBContext;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ParcelableUtility;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterValue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Class to manage reminders. This class accomplishes 4 things:
 * 1. Registers reminder intents with the alarm service for all unexpired reminders for the current event.
 * 2. Adds and removes reminders for a remindable (also schedules or cancels whatever reminder alerts).
 * 3. Sends the fire reminder intent
 * 4. Generates the notification for the reminder and sends out the notification when the user receives the fire intent.
 *
 * When creating the pending intents to send to android, all data associated with our intents must contain
 * both the extras and URLs.
 */
public class ReminderManager extends BroadcastReceiver {
    /** The tag for Logging */
    private static final String TAG = ReminderManager.class.getSimpleName();

    /** Resources to look up values from */
    private String reminderFire;
    private String reminderOpened;
    private String reminderCategory;

    /** Constructor public so we know we have a default Constructor available to the OS */
    public ReminderManager() {}

    /** preferred Constructor to use */
    public ReminderManager(Context context) {
        initFields(context);
    }

    /**
     * Receive intents from Android to deal with reminders. This is the android callback from any PendingIntent
     * we generate with this class or if they come from Ad Hoc broadcasts from ourselves.
     * @param c       the context passed to us from receiving the intent.
     * @param intent  the Intent from Android
     */
    public void onReceive(Context c, Intent intent) {
        // The OS builds this receiver through the no-arg constructor, so the action strings are
        // null until this runs. It must come before the action comparisons below, or neither
        // reminder action would match.
        initFields(c);
        String action = intent.getAction();

        // process the intent
        if(action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Alarms do not survive a reboot, so at boot every downloaded event's reminders are
            // registered again.
            registerAlarmsForAllRemindersForApp();
        } else if(action.equals(reminderFire)) {
            // only compile the message and display if the reminder fired from OUR app, ie it has a reminderOid
            // I'm not sure this is a problem here, might want to check
            Reminder reminder = getReminderFromIntentExtras(intent);

            if(reminder == null) {
                CCLogger.warn(TAG, "onReceive", String.format("No reminder data associated with notification. action = %s",
                        reminderFire));

                return;
            }

            buildAndShowNotification(reminder, c, intent.getData(), intent.getCategories());
        } else if(action.equals(reminderOpened)) {
            Reminder reminder = getReminderFromIntentExtras(intent);
            if(reminder == null) {
                CCLogger.warn(TAG, "onReceive", String.format("No reminder data associated with notification. action = %s",
                        reminderOpened));

                return;
            }

            String nxURLToOpenNext = getNXUrlForScheduleItemDetail(reminder);

            if(TextUtils.isEmpty(nxURLToOpenNext)) {
                // Fallback to the home screen when no detail URL could be built.
                nxURLToOpenNext = "nx://home";
            }

            String eventOid = reminder.getEventOid();
            Event event = SyncObject.findFirstByOid(Event.class, eventOid);

            // A tap for an event that is missing or not downloaded is dropped, so the notification
            // opens nothing.
            if(event == null || !event.isDownloaded()) {
                CCLogger.warn(TAG, "openEventUrl", "event is not downloaded. Ignoring navigation.");
                return;
            }

            // Set the selected event and add an OpenedEvent record
            Event.setSelectedEvent(event);
            OpenedEvent openedEvent = new OpenedEvent(event);
            openedEvent.save();

            // add necessary extras and open the EventGuideController
            Bundle extras = new Bundle();
            extras.putParcelable("com.pelnenix.activeEvent", event);

            Intent intentToOpen = new Intent(Intent.ACTION_MAIN);
            intentToOpen.setClass(ApplicationDelegate.getContext(), EventGuideController.class);
            // The reminder URI from the tapped notification is passed on to the activity.
            intentToOpen.setData(intent.getData());
            // Starting an activity from a receiver's context needs NEW_TASK. CLEAR_TASK makes
            // EventGuideController the root of a fresh task.
            intentToOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intentToOpen.putExtras(extras); // do I really need this??
            intentToOpen.putExtra("nx_url_to_open_next", nxURLToOpenNext);
            intentToOpen.putExtra("eventOid", eventOid);
            intentToOpen.putExtra("com.pelnenix.activeEvent", event);
            intentToOpen.putExtra("com.pelnenix.extraData", extras);

            c.startActivity(intentToOpen);
        }
    }

    /**
     * Register alarms for all the reminders in all downloaded events
     */
    private void registerAlarmsForAllRemindersForApp() {
        List<Event> events = Event.getDownloadedEvents();

        if(events.isEmpty()) {
            return; // nothing for this method to do
        }

        // loop through all events and add reminder intents
        for(Event event : events) {
            registerAlarmsForAllRemindersForEvent(event.getOid());
        }

        // Leaves no event selected after the boot-time pass.
        Event.setSelectedEvent((Event)null);
    }

    /**
     * Initialize the fields that we need from the resource file.
     * @param context The context to get resources from
     */
    private void initFields(Context context) {
        Resources resources = context.getResources();
        String appId = context.getPackageName();

        reminderFire = resources.getString(R.string.cc_intent_reminder_fire, appId);
        reminderOpened = resources.getString(R.string.cc_intent_reminder_opened, appId);
        reminderCategory = resources.getString(R.string.cc_intent_reminder_category, appId);
    }

    /**
     * Get the NX URL for the schedule item detail. Used for opening new events into NX
     * @param reminder  the reminder to get the schedule item for
     * @return  the NX URL for the item to open
     */
    private String getNXUrlForScheduleItemDetail(Reminder reminder) {
        if(reminder == null) {
            return null;
        }

        CompassUriBuilder builder = new CompassUriBuilder();

        builder.encodedPath("nx://detail");
        builder.appendQueryParameter("tableName", reminder.getEntityTableName());
        builder.appendQueryParameter("oid", reminder.getEntityRecordOid());

        return builder.toString();
    }

    /**
     * Will set,change,or remove a reminder for a remindable (event detail item RAB) at the given
     * index into the options array. Will return YES when the reminder was successfully set/removed,
     * or the item already had its reminder set to the reminder interval. NO when it cannot be set.
     * @param index             the index into the option array for the time interval (ie "@[@stop,@15,@30,@60] )
     * @param remindable        IRemindable to remind the user about
     * @param trackingContext   the context to use for tracking
     *
     * @return YES if the remindable's reminder was set, or removed. NO if the remindable is past
     *              or otherwise doesn't support reminders.
     */
    public boolean dialogSelectedOptionAtIndexWithRemindable(int index, IRemindable remindable, TrackedParameterContext trackingContext)
    {
        // we tried to set something with no item! abort.
        if(remindable == null) {
            return false;
        }

        // set the reminder if we've selected something not stop
        if(index != 0)
        {
            int minutes = Reminder.reminderIntervalMinutesForIndex(index);
            return addOrUpdateReminderForRemindable(remindable, minutes, trackingContext);
        }

        // Remove a reminder if we've selected stop.
        return removeReminderForRemindable(remindable, trackingContext);
    }

    /**
     * Adds or updates a reminder.
     * @param remindable        the remindable to add/update a reminder for
     * @param minutesPriorToStartingItem    the minutes to send the user a reminder. A value that is
     *                                      not positive removes the reminder instead.
     * @param contextForTracking the context to use for tracking.
     *
     * @return YES if the reminder was successfully created
     */
    protected boolean addOrUpdateReminderForRemindable(IRemindable remindable, int minutesPriorToStartingItem, TrackedParameterContext contextForTracking)
    {
        // A new reminder is stored under the selected event, and its alarm uses that event's time
        // zone, so this fails when no event is selected.
        if(remindable == null || Event.getSelectedEvent() == null) {
            return false;
        }

        int minutes = minutesPriorToStartingItem;

        // if we got a reminder wanting to set up a time in the past, simply remove the reminder
        if(minutes <= 0) {
            return removeReminderForRemindable(remindable, contextForTracking);
        }

        Reminder reminder = Reminder.reminderForRemindable(remindable);
        Date reminderDate = ReminderManager.fireDateForRemindableWithOffset(remindable, minutes);

        // If the reminder is new, log the event with the "created" attribute (offset in seconds)
        if(reminder == null) {
            // Analytics gets the offset in seconds, e.g. 15 minutes gives "900". Only creations
            // are logged here. Updates are not.
            int t = minutes;
            t *= 60;
            AnalyticsEngine.logEventReminderSet(contextForTracking, TrackedParameterValue.EVENT_REMINDER_SET_ACTION_CREATED,
                    Integer.toString(t), remindable.getTableName(), remindable.getOid());
        }

        // Either update the reminder we found
        // , or create a new reminder
        boolean successfullySaved = true;

        if(reminder == null) {
            reminder = new Reminder(Event.getSelectedEventOid(), remindable, reminderDate);
            // Any non-negative result from save counts as success. The alarm is registered only
            // then.
            successfullySaved = reminder.save() >= 0;
        } else {
            reminder.updateWithRemindable(remindable, reminderDate);
            reminder.save();
        }

        // add the request to the alarm manager
        if(successfullySaved) {
            Context c = ApplicationDelegate.getContext();
            AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            registerAlarmForReminder(reminder, reminderDate, alarmManager, Event.getSelectedEventTimeZone());
        }

        return successfullySaved;
    }

    /**
     * Removes an existing reminder
     * @param remindable the item to remove the reminder for
     * @param contextForTracking the context to use for tracking
     *
     * @return YES if successful
     */
    protected boolean removeReminderForRemindable(IRemindable remindable, TrackedParameterContext contextForTracking)
    {
        boolean didSucceed = false;

        // item is null. bail.
        if(remindable == null) {
            return false;
        }

        // Find the reminder so we can delete it and cancel its alarm
        Reminder first = Reminder.reminderForRemindable(remindable);

        // no reminder for this remindable. Nothing we can do.
        if(first == null)
        {
            return false;
        }

        // log removed stat
        long offset = ((first.getStartDatetime().getTime() - first.getFireDate().getTime()) / 1000);
        AnalyticsEngine.logEventReminderSet(contextForTracking, TrackedParameterValue.EVENT_REMINDER_SET_ACTION_REMOVED,
                String.valueOf(offset), remindable.getTableName(), remindable.getOid()
        );
        
        // otherwise, remove the reminder
        if(first.delete() == 1)
            didSucceed = true;

        // Remove the alarm from the alarm service
        Context c = ApplicationDelegate.getContext();
        AlarmManager alarmManager = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

        // The alarm is cancelled even when the delete did not succeed, using an Intent rebuilt
        // from the same reminder.
        if(alarmManager != null)
            alarmManager.cancel(getPendingIntentForReminder(first));

        return didSucceed;
    }

    /**
     * Register alarms for all the reminders for a given event
     * @param eventOid   the event to register alarms for.
     */
    public void registerAlarmsForAllRemindersForEvent(String eventOid)
    {
        if(eventOid == null)
        {
            CCLogger.warn(TAG, "registerAlarmsForAllRemindersForEvent: can't register alarms without selected event.");
            return;
        }

        // get the event time zone and a reference to AlarmManager
        Event event = SyncObject.findFirstByOid(Event.class, eventOid);
        if(event == null)
        {
            return;
        }
        
        TimeZone tz = TimeZone.getTimeZone(event.getTimeZone());
        
        Context c = ApplicationDelegate.getContext();
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager == null)
        {
            return;
        }

        // first remove all alarms
        removeAllReminderAlarms(alarmManager);

        // get all reminders and schedule them
        List<Reminder> reminders = Reminder.allObjectsOfClass(Reminder.class, new DBContext.EventDb(eventOid));
        // Taken once, so every reminder in the loop is compared against the same instant.
        Date currentDate = new Date();

        if(reminders.isEmpty())
        {
            return;
        }

        for(Reminder reminder : reminders)
        {
            Date fireDate = reminder.getFireDate(tz);

            if(fireDate == null)
            {
                CCLogger.warn(TAG, "registerAlarmsForAllRemindersForEvent: reminder has no fire date! reminder=" + reminder);
                continue;
            }

            Calendar currentDateCalendar = Calendar.getInstance(tz);
            currentDateCalendar.setTime(currentDate);
            Calendar fireDateCalendar = Calendar.getInstance(tz);
            fireDateCalendar.setTime(fireDate);

            // don't register an event for which the reminder has already happened.
            if(fireDateCalendar.compareTo(currentDateCalendar) < 0)
                continue;

            registerAlarmForReminder(reminder, fireDate, alarmManager, tz);
        }
    }

    /**
     * Remove all reminders for all reminders provided by this app
     * @param alarmManager the alarmManager for this app
     */
    protected void removeAllReminderAlarms(AlarmManager alarmManager)
    {
        if(alarmManager == null) {
            return;
        }

        // add some defensive error checking
        List<Reminder> allReminders = Reminder.allObjectsOfClass(Reminder.class);

        // Only reminders still present in the database can have their alarms cancelled here,
        // because the PendingIntent is rebuilt from each one.
        if(allReminders == null) {
            return;
        }

        // loop through all reminders and cancel the alarms, if any.
        for(Reminder reminder : allReminders) {
            alarmManager.cancel(getPendingIntentForReminder(reminder));
        }
    }

    /**
     * Register an alarm for a specific reminder to send an intent with its data to our BroadcastReceiver
     * @param reminder          the reminder to register an alarm for
     * @param reminderFireDate  the date the reminder needs to fire, adjusted for timezone
     * @param alarmManager      the alarm manager to register the alarm with
     * @param tz                the timezone of the event the reminder came from, needed for proper
     *                          handling of timezones.
     */
    protected void registerAlarmForReminder(Reminder reminder, Date reminderFireDate, AlarmManager alarmManager, TimeZone tz)
    {
        if(reminder == null || reminderFireDate == null || alarmManager == null) {
            return;
        }

        Calendar fireDate = Calendar.getInstance(tz);
        fireDate.setTime(reminderFireDate);
        // RTC_WAKEUP wakes the device at the wall-clock instant. On API 19+ set() is inexact, so
        // the notification may arrive somewhat after the fire date.
        alarmManager.set(AlarmManager.RTC_WAKEUP, fireDate.getTimeInMillis(), getPendingIntentForReminder(reminder));
    }


    /**
     * Returns the intent that can be sent as a PendingIntent for a given reminder
     * @param reminder the reminder to get the intent for
     * @return          an Intent to wrap in a PendingIntent for registering an alarm with AlarmManager
     */
    protected Intent getIntentForReminder(Reminder reminder)
    {
        if(reminder == null) {
            return null;
        }

        Intent intent = new Intent(reminderFire);
        // From API 26, implicit broadcasts are not delivered to receivers declared in the
        // manifest, so the intent names this class directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setClass(ApplicationDelegate.getContext(), ReminderManager.class);
        }
        intent.addCategory(reminderCategory);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ApplicationDelegate.getContext().getString(R.string.cc_url_scheme_case_sensitive));
        builder.authority(ApplicationDelegate.getContext().getString(R.string.cc_intent_filter_reminder_host));
        builder.appendQueryParameter("entity_record_oid", reminder.getEntityRecordOid());
        builder.appendQueryParameter("entity_table_name", reminder.getEntityTableName());
        builder.appendQueryParameter("event_oid", reminder.getEventOid());

        intent.setData(builder.build());
        addReminderToIntentExtras(reminder, intent);
        
        return intent;
    }

    /**
     * Add a reminder to the intent extras
     * @param reminder the reminder to add to Intent extras
     * @param intent   the Intent to add extras to
     */
    protected void addReminderToIntentExtras(Reminder reminder, Intent intent)
    {
        if(reminder != null && reminder.getEventOid() != null)
        {
            // The key is named for an oid but holds the whole Reminder parceled to bytes. As a
            // byte array, the system process that holds the alarm never has to unparcel the
            // Reminder class. When the reminder has no event oid nothing is added, and onReceive
            // later logs a warning and drops the intent.
            intent.putExtra("reminderOid", ParcelableUtility.toByteArray(reminder));
        }
    }

    /**
     * Extrapulate a reminder from the intent extras
     * @param intent the Intent to get the reminder from
     * @return       the Reminder found in the intent with the reminderOid
     */
    protected static Reminder getReminderFromIntentExtras(Intent intent)
    {
        if(intent != null && intent.getExtras() != null)
        {
            return ParcelableUtility.toParcelable(intent.getByteArrayExtra("reminderOid"), Reminder.CREATOR);
        }

        return null;
    }

    /**
     * Get a pending intent for reminder
     * @param reminder  the reminder to get a PendingIntent for
     * @return the PendingIntent representing the new intent
     */
    protected PendingIntent getPendingIntentForReminder(Reminder reminder)
    {
        Intent intent = getIntentForReminder(reminder);
        // Request code 0 is shared by every reminder, so the PendingIntents stay apart only
        // because each Intent carries a data URI built from the reminder's entity oid, table name
        // and event oid. Cancelling works by rebuilding an equal Intent, so getIntentForReminder
        // must give the same action, data, category and class for a reminder every time.
        // FLAG_UPDATE_CURRENT puts the newest extras into an existing matching alarm intent.
        return PendingIntent.getBroadcast(ApplicationDelegate.getContext(), 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Extract the data for a reminder notification and display it.
     *
     * @param reminder the Reminder that generated this alert
     * @param context  the application context to lookup resources and service from.
     * @param data     the url we received, if any
     * @param categories the list of categories to show on the intent.
     */
    protected void buildAndShowNotification(Reminder reminder, Context context, Uri data, Set<String> categories)
    {
        if(reminder == null || context == null) {
            return;
        }

        // On API 26+ the notification is shown only if a channel with this id has been created. On
        // those versions the channel's importance, not setPriority, decides how it alerts.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.pelnenix.channel.OtherNotifications");
        builder.setContentTitle(reminder.getReminderTitle());
        builder.setContentText(reminder.getReminderText());
        builder.setSmallIcon(R.drawable.ic_stat_notify_pelnenix);

        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        // Re-posting under the same id updates the notification without sounding again.
        builder.setOnlyAlertOnce(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_EVENT);

        Notification notification = builder.build();
        PendingIntent tapNofication = getTapReminderIntent(reminder, context, data, categories);

        if(tapNofication != null) {
            // Set after build(), so the tap action is the reminder-opened broadcast for this
            // reminder.
            notification.contentIntent = tapNofication;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The id comes from the reminder oid, so a second firing of the same reminder replaces
            // its notification instead of adding one.
            notificationManager.notify(reminder.getOid().hashCode(), notification);
        }
    }

    /**
     * Create a pending intent for when the user taps the reminder notification.
     * @param reminder   the reminder to generate the intent for
     * @param context    the application context to create the intent for
     * @param data        the url that should be set for the intent passed. may be null.
     * @param categories  the categories to add to the intent. may be null.
     * @return           the new PendingIntent
     */
    private PendingIntent getTapReminderIntent(Reminder reminder, Context context, Uri data, Set<String> categories) {
        if(reminder == null) {
            return null;
        }

        Intent intent = new Intent(reminderOpened);
        // Explicit class for the same API 26 broadcast rule as the fire intent.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setClass(ApplicationDelegate.getContext(), ReminderManager.class);
        }
        addReminderToIntentExtras(reminder, intent);

        if(data != null)
            intent.setData(data);

        if(categories != null) {
            for (String c : categories)
                intent.addCategory(c);
        }

        // Data and categories are copied from the fire intent, so each reminder gets its own tap
        // PendingIntent. Without FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists
        // is returned with the extras it was first given.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Given a Date received from a remindable and a minutesPriorToStartingItem we will compute the date
     * to fire the reminder. ex: if the date is 1:00pm and you pass in 15 minutes you would get back 12:45pm.
     * @param remindable           the remindable to get the fire date for. should have a starting date
     * @param minutesPriorToStartingItem  the minutes to offset the reminder.
     *
     * @return  a new Date with the reminderDate adjusted correctly
     */
    public static Date fireDateForRemindableWithOffset(IRemindable remindable, int minutesPriorToStartingItem) {
        if(remindable == null || remindable.getStartDatetime() == null) {
            return null;
        }

        // The sign of the offset is ignored, so 15 and -15 both move a 1:00pm start to 12:45pm.
        // The long literal keeps minutes times 60000 from overflowing int.
        long millis = Math.abs(minutesPriorToStartingItem) * 60000L;
        return new Date(remindable.getStartDatetime().getTime() - millis);
    }

    /**
     * Called when we need to remove reminders because the user has logged out.
     */
    public void removeAllAlarmsForLogOut() {
        Context c = ApplicationDelegate.getContext();
        AlarmManager alarmManager = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

        if(alarmManager == null) {
            return;
        }

        // This cancels alarms only. The Reminder records are left in place.
        removeAllReminderAlarms(alarmManager);
    }
}
