package com.pelnenix.bearing.client.eventdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDeletionConfirmDialog;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDownloadingActivity;
import com.pelnenix.bearing.client.eventdirectory.controller.EventOpeningActivity;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadCallback;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadManager;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadRequest;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRemovalTask;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.file.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import keystore.AndroidKeyStoreProvider;
import server.StandInServer;

/**
 * The event directory's jobs through the first-commit classes, against the stand-in server: download
 * an event (EventDownloadingActivity bound to EventDownloadService), a download the server refuses,
 * open a downloaded event (EventOpeningActivity, then SplashController's hand-off to the guide),
 * delete it (EventDeletionConfirmDialog, EventRemovalTask) and replace its database by a big sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationDelegate.class)
public class EventJobsTest {

    private static final String PUBLIC_EVENT = "ev-2023-nwsummit";
    private static final String PRIVATE_EVENT = "ev-2030-boardretreat";

    private static StandInServer server;
    private static String baseUrl;

    private Application app;
    private ServiceController<EventDownloadService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        AndroidKeyStoreProvider.install();
        server = new StandInServer();
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        baseUrl = server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();

        // every host of the app is the stand-in server
        String host = baseUrl.replace("https://", "");
        JSONObject hosts = new JSONObject();
        for (String key : new String[] {"hub", "v3", "accounts", "directory", "chat", "svc", "oeg", "attendeedirectory",
                "profile", "login", "questions", "polling", "click", "versions", "analytics", "game", "globaleventsearch"}) {
            hosts.put(key, host);
        }
        AppSetting.saveSettingValueForName(new JSONObject().put("us", hosts).toString(), "environments");
        HostProviderManager.appDatabaseMigrationOccurred();

        // the start-up work has been done and the app is in front
        PreferencesHelper.setAppDbVersion(1188);
        PreferencesHelper.setIsAppStartupTaskFinished(true);
        new ApplicationDelegate.CCProcessLifecycleObserver().onAppEnterForeground();

        // activities bind to the download service as they would on a device
        service = Robolectric.buildService(EventDownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EventDownloadService.class),
                service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        service.destroy();
        StorageManager.getInstance().closeEventDatabase(PUBLIC_EVENT);
        StorageManager.getInstance().closeAppDatabase();
        StorageManager.setEventDatabaseOid(null);
    }

    /** Runs the main looper until the condition holds (the download runs on background threads). */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private Intent downloadIntent(String eventOid) {
        return EventDownloadingActivity.buildEventDownloadingIntent(app, eventOid,
                baseUrl + "/client/v3/events/" + eventOid, null, null);
    }

    /** Downloads the event through the activity and returns the intent it hands on. */
    private Intent downloadThroughActivity(String eventOid) throws InterruptedException {
        ActivityController<EventDownloadingActivity> controller =
                Robolectric.buildActivity(EventDownloadingActivity.class, downloadIntent(eventOid)).setup();
        EventDownloadingActivity activity = controller.get();
        // the activity asks the service 300 ms after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor("the download to finish", activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String deviceToken() {
        return WebServiceClientHelper.getInstance().getDeviceUdid();
    }

    @Test
    public void tappingAnEventDownloadsItsDatabaseAndFilesRegistersForPushAndHandsItToTheSplash() throws Exception {
        Intent next = downloadThroughActivity(PUBLIC_EVENT);

        assertNotNull(next);
        assertEquals(SplashController.class.getName(), next.getComponent().getClassName());
        Event handedOn = next.getParcelableExtra("com.pelnenix.activeEvent");
        assertEquals(PUBLIC_EVENT, handedOn.getOid());

        Event saved = SyncObject.findFirstByOid(Event.class, PUBLIC_EVENT);
        assertTrue(saved.isDownloaded());
        assertTrue(new File(DatabaseHelper.getEventDBFullPathForOid(PUBLIC_EVENT)).length() > 0);
        // the assets archive brought the theme, moved to the event's folder
        assertTrue(new File(FileManager.getEventAssetAbsolutePath(PUBLIC_EVENT), "theme.json").exists());
        // no archive is left in the temp folder
        String[] left = new File(FileManager.getTempAbsolutePath()).list((dir, name) -> name.startsWith(PUBLIC_EVENT));
        assertTrue(left == null || left.length == 0);

        waitFor("the push registration", () -> server.pushRegistrations(deviceToken()).contains(PUBLIC_EVENT));

        // the splash hands the event on to the guide
        SplashController splash = Robolectric.buildActivity(SplashController.class, next).setup().get();
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("eventGuide", guide.getData().getHost());
        assertEquals(PUBLIC_EVENT, guide.getStringExtra("eventOid"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDownloadTheServerRefusesShowsTheFailureAndKeepsNothing() throws Exception {
        EventDownloadingActivity activity =
                Robolectric.buildActivity(EventDownloadingActivity.class, downloadIntent(PRIVATE_EVENT)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        waitFor("the failure dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("dialogTagDownloadFailed") != null);

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Event event = SyncObject.findFirstByOid(Event.class, PRIVATE_EVENT);
        assertTrue(event == null || !event.isDownloaded());
        assertFalse(new File(DatabaseHelper.getEventDBFullPathForOid(PRIVATE_EVENT)).exists());
    }

    @Test
    public void openingADownloadedEventMigratesItAndHandsItToTheSplash() throws Exception {
        downloadThroughActivity(PUBLIC_EVENT);
        PreferencesHelper.setHasEventOpenedBefore(PUBLIC_EVENT, false);
        Event.setSelectedEvent((Event) null);

        EventOpeningActivity activity = Robolectric.buildActivity(EventOpeningActivity.class,
                EventOpeningActivity.buildEventOpeningIntent(app, PUBLIC_EVENT, "Northwind Developer Summit 2023", null)).setup().get();
        waitFor("the event to open", activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashController.class.getName(), next.getComponent().getClassName());
        Event handedOn = next.getParcelableExtra("com.pelnenix.activeEvent");
        assertNotNull(handedOn);
        assertEquals(PUBLIC_EVENT, handedOn.getOid());
        assertEquals(PUBLIC_EVENT, Event.getSelectedEventOid());
        assertTrue(PreferencesHelper.hasEventOpenedBefore(PUBLIC_EVENT));
    }

    @Test
    public void confirmingTheDeletionRemovesTheEventAndItsPushRegistration() throws Exception {
        downloadThroughActivity(PUBLIC_EVENT);
        waitFor("the push registration", () -> server.pushRegistrations(deviceToken()).contains(PUBLIC_EVENT));
        Event event = SyncObject.findFirstByOid(Event.class, PUBLIC_EVENT);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EventDeletionConfirmDialog dialog = EventDeletionConfirmDialog.newInstance(LightWeightEvent.fromEvent(event));
        List<LightWeightEvent> deleted = new ArrayList<>();
        dialog.setOnDeletedListener(lightWeightEvent -> {
            deleted.add(lightWeightEvent);
            new EventRemovalTask(lightWeightEvent.getOid()).removeEvent();
        });
        dialog.show(host.getSupportFragmentManager(), EventDeletionConfirmDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, deleted.size());
        assertFalse(SyncObject.findFirstByOid(Event.class, PUBLIC_EVENT).isDownloaded());
        assertFalse(new File(DatabaseHelper.getEventDBFullPathForOid(PUBLIC_EVENT)).exists());
        assertFalse(new File(FileManager.getEventAssetAbsolutePath(PUBLIC_EVENT)).exists());
        waitFor("the push unsubscription", () -> !server.pushRegistrations(deviceToken()).contains(PUBLIC_EVENT));
    }

    @Test
    public void bigSyncReplacesTheEventDatabaseFromTheServer() throws Exception {
        downloadThroughActivity(PUBLIC_EVENT);
        Path database = Paths.get(DatabaseHelper.getEventDBFullPathForOid(PUBLIC_EVENT));
        Object downloadedFile = Files.readAttributes(database, BasicFileAttributes.class).fileKey();
        // the big sync works on its own event, whichever is selected
        Event.setSelectedEvent((Event) null);

        List<String> results = new ArrayList<>();
        EventDownloadManager.getInstance().addCallback(new EventDownloadCallback() {
            @Override
            public void onDownloadProgressUpdate(int taskType, int currentStep, String eventOid) {
            }

            @Override
            public void onDownloadCompleted(int taskType, int currentStep, String eventOid, ArrayList<String> syncResults, boolean isUserInitiated) {
                results.add(taskType + ":" + eventOid + ":" + syncResults);
            }

            @Override
            public void onDownloadFailed(int taskType, int currentStep, String eventOid, Exception e, boolean isUserInitiated) {
                results.add("failed " + taskType + ":" + eventOid + ":" + e);
            }
        });
        List<String> migrated = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                migrated.add(intent.getStringExtra("oid"));
            }
        }, new IntentFilter("com.pelnenix.didMigrateDb"));
        new File(app.getCacheDir(), "stale-" + PUBLIC_EVENT).createNewFile();

        EventDownloadManager.getInstance().executeTask(new EventDownloadRequest.Builder()
                .taskType(4)
                .eventOid(PUBLIC_EVENT)
                .databaseUrl(baseUrl + "/files/" + PUBLIC_EVENT + "/database.zip")
                .isUserInitiated(true)
                .build());
        waitFor("the big sync", () -> !results.isEmpty());

        assertEquals("2:" + PUBLIC_EVENT + ":[activities]", results.get(0));
        waitFor("the migration broadcast", () -> migrated.contains(PUBLIC_EVENT));
        assertNotEquals(downloadedFile, Files.readAttributes(database, BasicFileAttributes.class).fileKey());
        String[] left = app.getCacheDir().list((dir, name) -> name.contains(PUBLIC_EVENT));
        assertEquals(0, left.length);
    }
}
