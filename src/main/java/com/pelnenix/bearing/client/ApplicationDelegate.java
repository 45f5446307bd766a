package com.pelnenix.bearing.client;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.reminders.ReminderManager;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.startup.AppVersionCheckerRequest;
import com.pelnenix.bearing.client.util.resource.EventThemeContext;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CrashReporter;
import com.pelnenix.util.ErrorTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The application: gives the rest of the app its context and the app-wide facts (tablet, custom
 * app or attendee hub, foreground state ...), keeps running {@link CustomAsyncTask}s across
 * activity re-creation, shows dialogs on the activity in front, runs the event sync while event
 * screens are shown ({@link SyncCounter}) and checks the app version when the app comes to the
 * foreground.
 */
public class ApplicationDelegate extends Application {
    private static final String TAG = ApplicationDelegate.class.getSimpleName();

    private static ApplicationDelegate instance;
    private static volatile boolean foregrounded;

    /** running CustomAsyncTasks by the name of the activity class that started them */
    private final Map<String, List<CustomAsyncTask<?, ?, ?>>> activityTasks = new HashMap<>();
    private WeakReference<Activity> resumedActivity;
    private final SyncCounter syncCounter = new SyncCounter();
    /** theme contexts of the events whose screens were shown, by event oid */
    private final Map<String, EventThemeContext> eventThemeContexts = new HashMap<>();
    private EventGuideAdapter selectedEventGuideAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ErrorTracker.initTracker(this);
        CrashReporter.getInstance();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new CCProcessLifecycleObserver());

        // the channel the reminders and the other notifications post to
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "com.pelnenix.channel.OtherNotifications", getString(R.string.notification_channel_other),
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static Context getContext() {
        return instance;
    }

    public static ApplicationDelegate getAppDelegate() {
        return instance;
    }

    /**
     * @return whether the device is a tablet (smallest width of at least 600dp)
     */
    public static boolean isTablet() {
        return instance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * @return this application's oid
     */
    public static String getAppOid() {
        return instance.getString(R.string.cc_application_oid);
    }

    /**
     * @return whether this is a custom app, built for the events of one customer
     */
    public static boolean isCustomApp() {
        return instance.getResources().getBoolean(R.bool.cc_custom_app);
    }

    /**
     * @return whether this is the attendee hub app, which finds events of every customer
     */
    public static boolean isAttendeeHubApp() {
        return !isCustomApp();
    }

    /**
     * @return whether the event directory searches all events (the attendee hub app) rather than
     * this app's directory
     */
    public static boolean isGlobalEventSearchEnabled() {
        return isAttendeeHubApp();
    }

    /**
     * @return whether the user may switch between the US and EU data centres
     */
    public static boolean isDataCenterSwitchEnabled() {
        return ApplicationSettings.isFeatureEnabled("data_center_switch");
    }

    /**
     * @return whether the version check found this app version no longer supported
     */
    public static boolean isAppUnsupported() {
        return !TextUtils.isEmpty(PreferencesHelper.getAppVersionCheckerUnsupportedResponseJson());
    }

    /**
     * @return whether some activity of the app is visible
     */
    public static boolean isForegrounded() {
        return foregrounded;
    }

    /**
     * @return the theme context of the selected event, shared by its screens, or null without a
     * selected event
     */
    public static EventThemeContext getEventThemeContext(Context context) {
        String eventOid = Event.getSelectedEventOid();
        if (TextUtils.isEmpty(eventOid)) {
            return null;
        }
        ApplicationDelegate app = (ApplicationDelegate) context.getApplicationContext();
        synchronized (app.eventThemeContexts) {
            EventThemeContext themeContext = app.eventThemeContexts.get(eventOid);
            if (themeContext == null) {
                themeContext = new EventThemeContext();
                app.eventThemeContexts.put(eventOid, themeContext);
            }
            return themeContext;
        }
    }

    /**
     * Drops the theme context of an event (e.g. when the event is removed).
     */
    public static void clearEventThemeContext(String eventOid, Context context) {
        ApplicationDelegate app = (ApplicationDelegate) context.getApplicationContext();
        synchronized (app.eventThemeContexts) {
            EventThemeContext themeContext = app.eventThemeContexts.remove(eventOid);
            if (themeContext != null) {
                themeContext.clear();
            }
        }
    }

    /**
     * @return the services of the selected event's guide
     */
    public synchronized EventGuideAdapter getSelectedEventGuideAdapter() {
        String eventOid = Event.getSelectedEventOid();
        if (selectedEventGuideAdapter == null || !TextUtils.equals(eventOid, selectedEventGuideAdapter.eventOid)) {
            selectedEventGuideAdapter = new EventGuideAdapter(this, eventOid);
        }
        return selectedEventGuideAdapter;
    }

    /**
     * Registers a running task with the activity that started it.
     */
    void addTask(Activity activity, CustomAsyncTask<?, ?, ?> task) {
        if (activity == null) {
            return;
        }
        synchronized (activityTasks) {
            String key = activity.getClass().getCanonicalName();
            List<CustomAsyncTask<?, ?, ?>> tasks = activityTasks.get(key);
            if (tasks == null) {
                tasks = new ArrayList<>();
                activityTasks.put(key, tasks);
            }
            tasks.add(task);
        }
    }

    /**
     * Forgets a task that has finished or was cancelled.
     */
    void removeTask(CustomAsyncTask<?, ?, ?> task) {
        synchronized (activityTasks) {
            Iterator<Map.Entry<String, List<CustomAsyncTask<?, ?, ?>>>> entries = activityTasks.entrySet().iterator();
            while (entries.hasNext()) {
                List<CustomAsyncTask<?, ?, ?>> tasks = entries.next().getValue();
                tasks.remove(task);
                if (tasks.isEmpty()) {
                    entries.remove();
                }
            }
        }
    }

    /**
     * Attaches the tasks started by an earlier instance of this activity's class to it.
     */
    public void attach(Activity activity) {
        for (CustomAsyncTask<?, ?, ?> task : tasksOf(activity)) {
            task.setActivity(activity);
        }
    }

    /**
     * Detaches the tasks started by this activity's class, as the activity is going away.
     */
    public void detach(Activity activity) {
        for (CustomAsyncTask<?, ?, ?> task : tasksOf(activity)) {
            task.setActivity(null);
        }
    }

    private List<CustomAsyncTask<?, ?, ?>> tasksOf(Activity activity) {
        synchronized (activityTasks) {
            List<CustomAsyncTask<?, ?, ?>> tasks = activityTasks.get(activity.getClass().getCanonicalName());
            return tasks == null ? new ArrayList<CustomAsyncTask<?, ?, ?>>() : new ArrayList<>(tasks);
        }
    }

    /**
     * Shows a dialog on the activity in front, if there is one that can show it.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        Activity activity = resumedActivity == null ? null : resumedActivity.get();
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            CCLogger.warn(TAG, "showDialog", "no activity in front to show the dialog " + tag);
            return;
        }
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        if (fragmentManager.isStateSaved()) {
            CCLogger.warn(TAG, "showDialog", "activity state already saved, not showing the dialog " + tag);
            return;
        }
        dialog.show(fragmentManager, tag);
    }

    /**
     * The services of one event's guide.
     */
    public static class EventGuideAdapter {
        private final String eventOid;
        private final ReminderManager reminderManager;

        EventGuideAdapter(Context context, String eventOid) {
            this.eventOid = eventOid;
            this.reminderManager = new ReminderManager(context);
        }

        public ReminderManager getReminderManager() {
            return reminderManager;
        }
    }

    /**
     * Follows the activities to know which one is in front, and counts the event screens shown
     * so that the event sync runs while there are some.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            syncCounter.increment(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            resumedActivity = new WeakReference<>(activity);
            syncCounter.ensure(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            if (resumedActivity != null && resumedActivity.get() == activity) {
                resumedActivity = null;
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            syncCounter.decrement(activity);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    /**
     * Follows the whole app going to the foreground and to the background (driven by
     * {@link ProcessLifecycleOwner} through the generated
     * ApplicationDelegate_CCProcessLifecycleObserver_LifecycleAdapter). On coming to the
     * foreground the app version is checked, or the unsupported-version notice shown again.
     */
    public static class CCProcessLifecycleObserver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onAppEnterForeground() {
            foregrounded = true;

            AppVersionCheckerRequest versionChecker = new AppVersionCheckerRequest();
            if (isAppUnsupported()) {
                versionChecker.showUnsupportedDialog();
            } else {
                versionChecker.checkAppVersion();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onAppEnterBackground() {
            foregrounded = false;
        }
    }
}
