/*
 * Runs first-launch and post-upgrade setup as a background job and reports to listeners through
 * local broadcasts: a started event, progress percentages with an optional message, and a finished
 * event. onHandleWork fixes the order: recopy the bundled database when needed, set up the asset
 * file system, unpack bundled events unless an earlier run finished, then start analytics and
 * record the release version. The state field picks which slice of the overall bar a step's
 * progress maps to. The finished flag is set only at the very end, so a run cut short repeats on
 * the next launch.
 */
package com.pelnenix.bearing.client.startup;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DataMigrationManager;
import com.pelnenix.bearing.client.util.db.DatabaseManager;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.unpack.BundledEventUnpacker;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.StringUtility;

public class StartupService extends JobIntentService {

    private static final String TAG = StartupService.class.getSimpleName();
    private StartupState state = StartupState.INIT;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, StartupService.class, R.id.startup_service_job, work);
    }

    @Override protected void onHandleWork(@NonNull Intent intent) {
        // Reset the analytics release version.
        AnalyticsEngine.resetReleaseVersion();

        Intent broadcast;

        // Read before initDbAndFileSystem, whose completion callback sets the app DB version.
        boolean isFirstRun = (PreferencesHelper.getAppDbVersion() == 0);

        broadcast = new Intent("com.pelnenix.SPLASH_TASK_STARTED");
        LocalBroadcastManager.getInstance(StartupService.this).sendBroadcast(broadcast);
        // In INIT at 0 percent this yields 0; the same intent is reused below with a message and
        // the final progress.
        broadcast = new Intent("com.pelnenix.SPLASH_TASK_PROGRESS").putExtra("progress", state.totalForProgress(0));
        LocalBroadcastManager.getInstance(StartupService.this).sendBroadcast(broadcast);

        initDbAndFileSystem();

        state = StartupState.UNPACK_APP_DB;

        // DirectoryBundles Unpacking
        if (!PreferencesHelper.getIsAppStartupTaskFinished()) {
            state = StartupState.UNPACK_EVENTS;
            broadcast.putExtra("message", getResources().getString(R.string.directory_unpack_events_message));
            LocalBroadcastManager.getInstance(StartupService.this).sendBroadcast(broadcast);
            unpackPackagedEvents();
        }

        // The value depends on the state reached. After unpacking, UNPACK_EVENTS at 100 gives
        // ceil((20+40)/85*100) = 71. Without unpacking, UNPACK_APP_DB at 100 gives about 100. The
        // reused intent still carries the unpack message if one was added.
        broadcast.putExtra("progress", state.totalForProgress(100));
        LocalBroadcastManager.getInstance(StartupService.this).sendBroadcast(broadcast);

        doSecondaryStartup(isFirstRun);

        broadcast = new Intent("com.pelnenix.SPLASH_TASK_FINISHED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        // Set only after every step, so an interrupted run leaves startupTaskNeeded true.
        PreferencesHelper.setIsAppStartupTaskFinished(true);
        stopSelf();
    }

    protected void initDbAndFileSystem() {
        if (DataMigrationManager.getInstance().databaseRecopyNeeded()) {
            PreferencesHelper.setIsAppStartupTaskFinished(false);
            DatabaseManager databaseManager = new DatabaseManager();
            databaseManager.inflateAndMigrateBundledAppDb(new ILongRunningProcessDelegate() {
                @Override
                public void processDidUpdateToPercentComplete(int percentComplete) {
                    // Clamps to 0..100; unlike the other progress broadcasts, this value is sent
                    // as is and not mapped through StartupState.
                    int currentCount = percentComplete;
                    if (currentCount < 0) {
                        currentCount = 0;
                    }
                    if (currentCount > 100) {
                        currentCount = 100;
                    }
                    Intent broadcast =
                            new Intent("com.pelnenix.SPLASH_TASK_PROGRESS").putExtra("progress", currentCount);
                    LocalBroadcastManager.getInstance(StartupService.this).sendBroadcast(broadcast);
                }

                @Override
                public void processDidError(String errorMessage, Exception error) {
                }

                @Override
                public void processDidComplete(Object results) {
                    PreferencesHelper.setAppDbVersion(1188);
                    HostProviderManager.appDatabaseMigrationOccurred();
                }
            });

            User user = User.getInstance();
            // Reload the user's information.
            user.reload();

            // Notify listeners that the user was updated
            Intent userUpdatedIntent = new Intent("com.pelnenix.userUpdated");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(userUpdatedIntent);
        }

        StorageManager.initAssetFileSystem();

    }

    protected void unpackPackagedEvents() {
        BundledEventUnpacker eventUnpacker = new BundledEventUnpacker();
        if (!eventUnpacker.isEmpty()) {
            int numBundles = eventUnpacker.getCount();
            // Splits the 40-point share across bundles, rounding up. For example, 3 bundles give
            // ceil(13.33) = 14, so the base passed on goes 0, 14, 28, 42 percent of the current
            // state's slice.
            int progressIncrement = (int) Math.ceil(40f / numBundles);
            int totalProgress = 0;
            BundledEventUnpackDelegate eventUnpackerDelegate =
                    new BundledEventUnpackDelegate(new PublishUnpackedProgressDelegate(), progressIncrement,
                            state.totalForProgress(totalProgress));
            for (int x = 0; x < numBundles; x++) {
                eventUnpacker.next(eventUnpackerDelegate);
                totalProgress += progressIncrement;
                eventUnpackerDelegate.setTotalProgress(state.totalForProgress(totalProgress));
            }
        }
    }

    public void doSecondaryStartup(boolean isFirstRun) {
        AnalyticsEngine.startAnalytics();

        // Read before it is overwritten below, so the comparison sees the previously recorded
        // release.
        String currentReleaseVersion = PreferencesHelper.getAppReleaseVersion();
        // Run this only on upgrades from releases before 5.30, not first installs
        if (!isFirstRun &&
              (StringUtility.compareReleaseVersions(currentReleaseVersion, "5.30") < 0)) {
            EventSetting.resetLastSyncDateForDownloadedEvents(StartupService.this);
        }

        // Update release version
        currentReleaseVersion = getString(R.string.cc_release_version);
        PreferencesHelper.setAppReleaseVersion(currentReleaseVersion);

    }

    public static boolean startupTaskNeeded() {
        // True when the database must be recopied or a previous run did not reach the end of
        // onHandleWork.
        return DataMigrationManager.getInstance().databaseRecopyNeeded() || !PreferencesHelper.getIsAppStartupTaskFinished();
    }

    public static class PublishUnpackedProgressDelegate {
        public void publishUnpackProgress(int totalProgress) {
            Context context = ApplicationDelegate.getContext();
            // With no application context, the update is dropped.
            if (context != null) {
                Intent splashTaskProgressIntent =
                        new Intent("com.pelnenix.SPLASH_TASK_PROGRESS").putExtra("progress", totalProgress);
                LocalBroadcastManager.getInstance(context).sendBroadcast(splashTaskProgressIntent);
            }
        }
    }

    /**
     * Gives each step a start and a width on an 85-point scale, both divided by 85: INIT covers 0
     * to 20, UNPACK_EVENTS 20 to 60 and UNPACK_APP_DB 60 to 85.
     */
    private enum StartupState {
        INIT(0, 20),
        UNPACK_EVENTS(20, 40),
        UNPACK_APP_DB(60, 25);

        private float _maxForState;
        private float _value;

        StartupState(float value, float max) {
            _value = (value / 85f);
            _maxForState = (max / 85f);
        }

        public float value() {
            return _value;
        }

        public float maxFoState() {
            return _maxForState;
        }

        /**
         * Inputs above 100 are capped. For example, UNPACK_EVENTS at 50 gives ceil((20/85 +
         * 0.5*40/85)*100) = ceil(47.06) = 48.
         */
        public int totalForProgress(int progressForState) {
            if (progressForState > 100) {
                progressForState = 100;
            }
            float progressModifier = (progressForState / 100f) * maxFoState();
            return (int) Math.ceil((value() + progressModifier) * 100);
        }
    }
}
