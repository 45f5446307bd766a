package com.pelnenix.bearing.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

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
import com.pelnenix.util.CCLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The application: gives the rest of the app its context and the app-wide facts (tablet, custom
 * app or attendee hub, foreground state ...), keeps running {@link CustomAsyncTask}s across
 * activity re-creation and shows dialogs on the activity in front.
 */
public class ApplicationDelegate extends Application {
    private static final String TAG = ApplicationDelegate.class.getSimpleName();

    private static ApplicationDelegate instance;
    private static volatile boolean foregrounded;

    /** running CustomAsyncTasks by the name of the activity class that started them */
    private final Map<String, List<CustomAsyncTask<?, ?, ?>>> activityTasks = new HashMap<>();
    private WeakReference<Activity> resumedActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        registerActivityLifecycleCallbacks(new ActivityTracker());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new CCProcessLifecycleObserver());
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
     * @return whether some activity of the app is visible
     */
    public static boolean isForegrounded() {
        return foregrounded;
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
     * Follows the activities to know which one is in front.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            resumedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            if (resumedActivity != null && resumedActivity.get() == activity) {
                resumedActivity = null;
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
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
     * ApplicationDelegate_CCProcessLifecycleObserver_LifecycleAdapter).
     */
    public static class CCProcessLifecycleObserver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onAppEnterForeground() {
            foregrounded = true;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onAppEnterBackground() {
            foregrounded = false;
        }
    }
}
