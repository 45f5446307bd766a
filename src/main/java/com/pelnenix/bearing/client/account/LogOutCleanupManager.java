/*
 * Runs the local cleanup when a user logs out. It ends the server auth session; wipes per-event
 * user tables, profiles, cookies, reminders and sync settings; and announces the user change.
 * clean() works on the selected event, or on the app-level user when no event is selected.
 * clean(String) works on one given event only. Most paths clear the profile, clear cookies, purge
 * event data, send the local "userUpdated" broadcast, then reinitialize the HTTP client. Once no
 * user profiles remain, cached downloads and app-level sync flags are reset as well.
 */
package com.pelnenix.bearing.client.account;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRemovalTask;
import com.pelnenix.bearing.client.eventguide.messaging.PendingNotificationsCount;
import com.pelnenix.bearing.client.eventguide.reminders.ReminderManager;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;
import com.pelnenix.bearing.client.eventguide.sync.upsync.UpsyncCache;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.SurveyRespondentAccessToken;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.user.MyBadgeCache;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.util.CCLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LogOutCleanupManager {
	private final static String TAG = LogOutCleanupManager.class.getSimpleName();
	
	/**
	 * Event-database tables emptied for the logged-out user. Each table is checked for existence
	 * first, so a table missing from an event's database is skipped. Adding a name here purges
	 * that table on every event logout.
	 */
	private static final String[] USER_DATA_TABLES = {
		"bookmarks",
		"compass_items",
		"ratings",
		"contacts",
		"reminders",
		"schedule_items",
		"schedule_item_invitees",
		"notifications",
		"user_groups",
		"attendees",
		"deleted_items",
		"attachments",
		"http_retry"
	};
	
	/**
	 * Full logout. With a selected event, the cleanup is event-scoped and the game player is
	 * reloaded for that event. Without one, app-user data is cleared only if the user is
	 * authenticated as an app user. Either way the notification sync date and upsync queue go
	 * first.
	 */
	protected void clean() {
		EventSetting.deleteSettingForName("notificationLastSyncDate");
		UpsyncCache.clearUpsyncQueue();
		
		String eventOid = Event.getSelectedEventOid();
		if (!TextUtils.isEmpty(eventOid)) {
			NotificationSyncHelper.unsubscribeFromNotificationsWithoutQueueing(eventOid);

			clearAuthToken();
			clearSelectedEventUserData();
			clearPlayerData(eventOid);

			User.broadcastUserChanged(true, eventOid);

		} else if (User.getInstance().isAuthenticatedAsAppUser()) {
			clearCCUserData();
			User.broadcastUserChanged();
		}
		
		// Runs after the clears above, so it sees the profile list as already refreshed by
		// clearCurrentProfile or clearUserInfo.
		if ( !User.getInstance().hasUserProfiles() ) {
			onNoMoreUserProfiles();
		}
		clearHasHiddenEventsInPreview();
	}
	
	/**
	 * Event-scoped logout for a given oid, which need not be the selected event. Unlike clean(),
	 * it leaves the upsync queue, player data and cached downloads alone, and sends only the local
	 * broadcast.
	 */
	protected void clean(String eventOid) {
		EventSetting.deleteSettingForName("notificationLastSyncDate");
		if (!TextUtils.isEmpty(eventOid)) {
			NotificationSyncHelper.unsubscribeFromNotificationsWithoutQueueing(eventOid);
			clearAuthToken();
			clearEventUserData(eventOid);
		}
		
		clearHasHiddenEventsInPreview();
	}

	private void onNoMoreUserProfiles() {
		clearCachedDownloads();
		cleanAppSettings();
	}

	private void clearCCUserData(){
		clearUserInfo();
		clearCookies();
		clearPreviewEvents();
		onLogout();

		CompassHttpClient.reinitialize();
	}

	/**
	 * Acts only when the secure_login_flow feature is on and a network is available.
	 * waitForResponse blocks the calling thread until the server answers. A non-200 status is only
	 * logged, so local cleanup always continues.
	 */
	protected void clearAuthToken() {
		if (ApplicationSettings.isFeatureEnabled("secure_login_flow") &&
				NetworkAvailabilityCheck.isNetworkAvailable()) {
			AuthenticationHelper authenticationHelper = new AuthenticationHelper();
			String cauthLogoutUrl = authenticationHelper.buildAuthLogoutUrl();
			CompassHttpClient compassHttpClient = CompassHttpClient.getInstance();
			HttpResult result = compassHttpClient.delete(cauthLogoutUrl, null, null).waitForResponse();

			if (result.statusCode != 200) {
				// the outcome of the logout request is only logged
				// and does not affect the current flow
				CCLogger.error("LogOutCleanupManager", "clearCventAuthToken", "CAuth error respoonse from " + " endpoint: " + result.statusCode);
			} else {
				CCLogger.log("LogOutCleanupManager", "clearCventAuthToken", "CAuth logout success Response: " + result.statusCode);
			}
		}
	}

	private void clearSelectedEventUserData() {
		// With no selected event, nothing is cleared here: cookies, the broadcast and the client
		// reinitialize are all skipped.
		if(Event.getSelectedEvent() == null) return;
		clearCurrentProfile(Event.getSelectedEventOid());
		clearCookies();
		// A null oid makes clearEventData take the oid from the selected event itself.
		clearEventData(null, Event.getSelectedEvent());
		onLogout();
		CompassHttpClient.reinitialize();
		
		PendingNotificationsCount.getInstance().clear(); // clear the unread notifications count
	}

	private void clearEventUserData(String eventOid) {
		if(eventOid == null) return;

		// forget the last user for this event
		PreferencesHelper.setLastUser("", eventOid);

		clearCurrentProfile(eventOid);
		clearCookies();
		clearEventData(eventOid, null);
		onLogout();
		CompassHttpClient.reinitialize();
	}
	
	private void cleanAppSettings() {
		AppSetting.saveSettingValueForName(Boolean.FALSE.toString(), "loginToSyncBookmarks");
		AppSetting.saveSettingValueForName(Boolean.FALSE.toString(), "loginToSyncRatings");
		AppSetting.saveSettingValueForName(Boolean.FALSE.toString(), "loginToSyncSchedule");
		AppSetting.saveSettingValueForName(Boolean.FALSE.toString(), "hasUserCheckedInToSessionOnce");
		AppSetting.deleteSettingForName("my_badge_cache");
	}

	/**
	 * For every preview event, downloaded ones also lose their survey respondent token, local
	 * event content and event profile. Then each preview event's record is deleted, whether or not
	 * it was downloaded.
	 */
	private void clearPreviewEvents() {
        List<Event> events = Event.getEvents(null, true);

		if( events.isEmpty() ) {
			return;
		}
		
        for(Event event : events) {
			if( event.isPreview() ) {
				if(event.isDownloaded()) {
					SurveyRespondentAccessToken.clearRespondentForEvent(event.getOid());
					new EventRemovalTask(event.getOid()).removeEvent();
					User.getInstance().clearEventProfile(event.getOid());
				}
				event.delete();
			}
        }
	}

	/**
	 * Needs at least an oid or an event; with neither it returns. When only the event is given,
	 * the oid is taken from the selected event. For example, clearSelectedEventUserData passes the
	 * selected event, so the oid matches event.getOid(), compareTo gives 0, and the database is
	 * neither closed nor reselected.
	 */
	private void clearEventData(String eventOid, Event event) {
		if(TextUtils.isEmpty(eventOid) && event == null) return;

		if(TextUtils.isEmpty(eventOid)) {
			eventOid = Event.getSelectedEventOid();
		}

		clearAttendeeSyncData();
		SurveyRespondentAccessToken.resetRespondentAsAnonymousUserForEvent(eventOid);
		if(event != null) {
			if(eventOid == null || eventOid.compareTo(event.getOid()) != 0) {
				StorageManager.getInstance().closeEventDatabase(event.getOid());
				Event.setSelectedEvent(event);
			}
		}

		if(!TextUtils.isEmpty(eventOid)) {
			// Points storage at this event's database, so the reminder removal and table purges
			// below hit this event's data.
			StorageManager.setEventDatabaseOid(eventOid);
		}

		// remove all reminders of the dismissed user
		new ReminderManager(ApplicationDelegate.getContext()).removeAllAlarmsForLogOut();

		// purge the user data tables of the dismissed user
		DatabaseQueryHelper databaseQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();

		for(String table : USER_DATA_TABLES) {
			if (databaseQueryHelper.isTableExists(table, DBContext.DBContextType.EVENT)) {
				databaseQueryHelper.deleteAll(DBContext.DBContextType.EVENT, table);
			}
		}

		FeedItem.clearLikesIncludesYouInUnfilteredFeeds();
		FeedItem.clearFlagsIncludesYouInUnfilteredFeeds();
		EventSetting.cleanupOnLogout();
	}

    /**
     * Stops any running attendee sync and drops its next-sync time and remaining-URL list, so
     * later syncs do not resume from this user's progress.
     */
    private void clearAttendeeSyncData() {
        new AttendeeSync().stopAttendeeSync();
        EventSetting.deleteSettingForName("attendeeNextSync");
        EventSetting.deleteSettingForName("attendeeRemainingUrls");
    }

	/**
	 * Runs only with the game feature on. It clears the stored current player and then loads the
	 * player for the event after the profile has been cleared.
	 */
	private void clearPlayerData(String eventOid) {
		if (!ApplicationSettings.isFeatureEnabled("game")) return;
		Player.clearCurrentPlayer(ApplicationDelegate.getContext().getContentResolver());
		Player.loadCurrentPlayer(ApplicationDelegate.getContext().getContentResolver(), eventOid);
	}

	/**
	 * An in-process local broadcast of "com.pelnenix.userUpdated" for listeners inside the app.
	 */
	private void onLogout() {
		LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent("com.pelnenix.userUpdated"));
	}
	
	/**
	 * The setting holds either one JSON object or an array. An object without an oid yields
	 * nothing to remove; an object with one becomes a one-element array. For example,
	 * [{"oid":"A"},{"oid":"B"}] runs two removals. A parse error is logged and stops the remaining
	 * removals, but the setting is still deleted.
	 */
	private void clearCachedDownloads() {
		AppSetting cachedDownloadInfo = AppSetting.settingForName("cachedDownloadInfo");
		if (cachedDownloadInfo == null || TextUtils.isEmpty(cachedDownloadInfo.getAttributeValue())) {
			return;
		}
		
		try {
			JSONArray cachedDownloadInfoJSON = null;
			
			// handle both the single object and the array format
			if (cachedDownloadInfo.getAttributeValue().startsWith("{")) {
				JSONObject jsonObject = new JSONObject(cachedDownloadInfo.getAttributeValue());
				
				Event event = Event.fromJSON(jsonObject);
				
				// an object without an event oid leaves nothing to remove
				if (event.getOid() == null) {
					cachedDownloadInfoJSON = new JSONArray();
				} else {
					cachedDownloadInfoJSON = new JSONArray();
					cachedDownloadInfoJSON.put(jsonObject);
				}
			} else {
				cachedDownloadInfoJSON = new JSONArray(cachedDownloadInfo.getAttributeValue());
			}
			
			for (int index = 0; index < cachedDownloadInfoJSON.length(); ++index) {
				JSONObject pausedEventObject = cachedDownloadInfoJSON.getJSONObject(index);
				final String eventOid = pausedEventObject.optString("oid");
				
				new EventRemovalTask(eventOid).removeEvent();
			}
		} catch (Exception e) {
			CCLogger.error(TAG, "clearCachedDownloads", String.format("Error - failed to parse json for paused events = %s. Error message = %s", cachedDownloadInfo, e.getLocalizedMessage()), e);
		}
		
		cachedDownloadInfo.delete();
	}

	@SuppressWarnings("deprecation")
	private void clearCookies() {
		// The legacy sync manager is created before the cookie call, as older Android versions
		// need. removeAllCookie drops every WebView cookie, not only this user's.
		CookieSyncManager.createInstance(ApplicationDelegate.getContext());
		CookieManager.getInstance().removeAllCookie();
	}
	
	/**
	 * The profile ident is read before clearCachedProfile(null) resets the app-level profile, so
	 * the badge cache entry removed is the departing user's.
	 */
	private void clearUserInfo() {
		AuthenticationHelper.clearAccessToken();
		
		User currentUser = User.getInstance();
		
		// free any cached badges of the user before clearing the profile
		String currentProfileIdent = currentUser.getIdent();
		new MyBadgeCache().remove(currentProfileIdent).save();
		
		currentUser.clearCachedProfile(null);
		currentUser.updateAppAccessTokenInfo();
	}

	/**
	 * Clears both the event profile and the cached profile for the oid, then refreshes the profile
	 * list that clean() later checks with hasUserProfiles().
	 */
	private void clearCurrentProfile(String eventOid) {
		// reset the profile so it doesn't
		// carry over across sessions
		User.getInstance().clearEventProfile(eventOid);
		User.getInstance().clearCachedProfile(eventOid);
		User.getInstance().updateUserProfiles(); // refresh the user profiles
	}

	private void clearHasHiddenEventsInPreview() {
		AppSetting.deleteSettingForName("has_hidden_events_in_preview");
	}
}
