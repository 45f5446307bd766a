package com.pelnenix.bearing.client.eventdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDeletionConfirmDialog;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDownloadingActivity;
import com.pelnenix.bearing.client.eventdirectory.controller.EventOpeningActivity;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRemovalTask;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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
 * delete it (EventDeletionConfirmDialog, EventRemovalTask) and replace its database by a big sync. Each job is a
 * test class of its own, so that each runs in a JVM of its own: the app keeps its databases in singletons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationDelegate.class)
public abstract class EventJobs {

    protected static final String PUBLIC_EVENT = "ev-2023-nwsummit";
    protected static final String PRIVATE_EVENT = "ev-2030-boardretreat";

    protected static StandInServer server;
    protected static String baseUrl;

    protected Application app;
    protected ServiceController<EventDownloadService> service;

    @BeforeClass
    public static void startServer() throws Exception {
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
        // each test installs the app anew: its keys in the device's key store are gone
        AndroidKeyStoreProvider.install();

        // every host of the app is the stand-in server
        String host = baseUrl.replace("https://", "");
        JSONObject hosts = new JSONObject();
        for (String key : new String[] {"hub", "v3", "accounts", "directory", "chat", "svc", "oeg", "attendeedirectory",
                "profile", "login", "questions", "click", "versions", "analytics", "game", "globaleventsearch"}) {
            hosts.put(key, host);
        }
        hosts.put("polling", baseUrl + "/polling"); // the polling server's base URL, as in the shipped setting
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
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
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

    protected Intent downloadIntent(String eventOid) {
        return EventDownloadingActivity.buildEventDownloadingIntent(app, eventOid,
                baseUrl + "/client/v3/events/" + eventOid, null, null);
    }

    /** Downloads the event through the activity and returns the intent it hands on. */
    protected Intent downloadThroughActivity(String eventOid) throws InterruptedException {
        return downloadThroughActivity(downloadIntent(eventOid));
    }

    /** Downloads the event as the directory's tap asked, opens it through the splash, and returns the guide's intent. */
    protected Intent openTappedEvent(Activity directory) throws InterruptedException {
        Intent download = shadowOf(directory).getNextStartedActivity();
        assertEquals(EventDownloadingActivity.class.getName(), download.getComponent().getClassName());
        Intent splash = downloadThroughActivity(download);
        return shadowOf(Robolectric.buildActivity(SplashController.class, splash).setup().get()).getNextStartedActivity();
    }

    private Intent downloadThroughActivity(Intent download) throws InterruptedException {
        ActivityController<EventDownloadingActivity> controller =
                Robolectric.buildActivity(EventDownloadingActivity.class, download).setup();
        EventDownloadingActivity activity = controller.get();
        // the activity asks the service 300 ms after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor("the download to finish", activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Edits the app's environments setting, then has the app build its hosts from it again. */
    protected static void changeEnvironments(EnvironmentsEdit edit) throws Exception {
        JSONObject environments = new JSONObject(AppSetting.settingValueForName("environments"));
        edit.apply(environments);
        AppSetting.saveSettingValueForName(environments.toString(), "environments");
        HostProviderManager.appDatabaseMigrationOccurred();
    }

    protected interface EnvironmentsEdit {
        void apply(JSONObject environments) throws Exception;
    }

    protected static String deviceToken() {
        return WebServiceClientHelper.getInstance().getDeviceUdid();
    }
}
