/*
 * Signs a user in, either from the hub's code callback or from a secure-login token payload, and
 * stores the token response on the User singleton. When the game is enabled, it then merges the
 * event's anonymous player into the logged-in one. It also builds the login, sign-up,
 * confirmation, token-fetch and logout URLs, choosing the endpoint and parameters from feature
 * flags and the selected event. Login screens are launched on AuthenticationController, carrying a
 * destination URL kept in a static field that each launch clears after reading. The timeout and
 * login-required checks read the selected event, stored preferences and whether a local access
 * token exists.
 */
package com.pelnenix.bearing.client.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.notifications.push.PushNotificationPostAction;
import com.pelnenix.bearing.game.GameState;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.service.PlayerActions;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterValue;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationHelper {

	private static final String TAG = AuthenticationHelper.class.getSimpleName();

	/**
	 * Destination handed to the next login launch. It is set by
	 * redirectActivityToLoginPage(Context,String), read into the "nx_url_to_open_next" extra by
	 * both launch methods and reset to "" right after, so each value is used once; it is null
	 * until first set.
	 */
	private static String destinationUrl;

	public static String getEventRedirectUriParam() {
		// Name of the redirect parameter. The secure-login flow gets "redirect-url" and other
		// flows get "redirect_uri"; the app-level branch of buildAuthorizationUrl always uses
		// "redirect_uri" directly.
		return ApplicationSettings.isFeatureEnabled("secure_login_flow") ? "redirect-url" : "redirect_uri";
	}

	public boolean authenticateWithHubResponseUri(Uri hubResponseUrl) {
		// Success means a non-empty token came back. A URI without a code, or whose response_type
		// is not "code", yields a null code and therefore false.
		return !TextUtils.isEmpty(authenticateWithHubCodeAndEventOid(parseHubCodeFromUri(hubResponseUrl), parseEventOidFromUri(hubResponseUrl)));
	}

	/**
	 * Returns the access token, or null when the code is null, the fetch returns nothing or the
	 * response is not valid JSON. Only with a token is the player registered for the event.
	 */
	public String authenticateWithHubCodeAndEventOid(String code, String eventOid){
		String accessToken = null;

		// Without the inactivity-timeout feature, the event session is always cleared before the
		// code exchange. With the feature, it is cleared only when the returned token belongs to a
		// different user, as checked below.
		if (!ApplicationSettings.isFeatureEnabled("login_inactivity_timeout"))
			logOutOfEvent(eventOid);

		if (code != null) {
			String tokenString = fetchAccessTokenWithHubCode(code);
			if (!TextUtils.isEmpty(tokenString)) {
				// If we are not logged out before, we'll check if the response user matches one existing
				if (!TextUtils.isEmpty(User.getInstance().getIdent()) && !loggedInAsSameUser(tokenString)) {
					logOutOfEvent(eventOid);
				}
				// Passing true stores the whole response and refreshes the app token info before
				// access_token is extracted.
				accessToken = parseAccessToken(tokenString, /* save */ true);
			}
		}

		if (accessToken != null) {
			registerPlayer(eventOid, accessToken);
		} else {
			CCLogger.error(TAG, "authenticateWithHubResponseUri",
					String.format("authenticateWithHubResponseUri : Failed to Authenticate with hub. eventOid = %s", eventOid));
		}
		return accessToken;
	}

	/**
	 * Handles a secure-login payload: keys are renamed to snake_case, the event session is cleared
	 * when no ident is stored or the ident differs, then the payload is saved and the player
	 * merged. Unparseable JSON returns early with nothing saved.
	 */
	public void loginCompleteWithTokens(String tokenJsonStr, String eventOid) {

		tokenJsonStr = convertJsonKeyToExistingFormat(tokenJsonStr);
		if (tokenJsonStr == null) {
			return;
		}
		// If we are not logged out before, we'll check if the response user matches one existing
		if ((TextUtils.isEmpty(User.getInstance().getIdent()) || !loggedInAsSameUser(tokenJsonStr))) {
			logOutOfEvent(eventOid);
		}
		// The payload is saved before it is parsed, so a payload without access_token is still
		// stored; getString then throws, and only the player merge is skipped, with an error log.
		User.getInstance().saveAccessTokenFromSecureLogin(tokenJsonStr, eventOid);

		try {
			JSONObject payloadJsonObject = new JSONObject(tokenJsonStr);
            String authToken = payloadJsonObject.getString("access_token");
            if (!TextUtils.isEmpty(authToken)) {
				registerPlayer(eventOid, authToken);
			}
        }
		catch (JSONException exception) {
            CCLogger.error(TAG, "loginCompleteWithTokens", String.format("fail parsing tokens: %s", tokenJsonStr), exception);
        }
	}

	/**
	 * Renames the camelCase keys to the snake_case ones the rest of this class reads; e.g.
	 * {"accessToken":"a","refreshToken":"r","userIdent":"u"} becomes
	 * {"access_token":"a","refresh_token":"r","user_ident":"u"}. optString turns a missing
	 * camelCase key into "", which overwrites any snake_case value already present. Invalid JSON
	 * gives null.
	 */
	protected String convertJsonKeyToExistingFormat(String tokenJsonStr) {
		JSONObject tokenJson;
		try {
			tokenJson = new JSONObject(tokenJsonStr);
			tokenJson.put("access_token", tokenJson.optString("accessToken"));
			tokenJson.put("refresh_token", tokenJson.optString("refreshToken"));
			tokenJson.put("user_ident", tokenJson.optString("userIdent"));
			tokenJson.remove("accessToken");
			tokenJson.remove("refreshToken");
			tokenJson.remove("userIdent");
			return tokenJson.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Validating if the user is actually the one we have got the token for.
	 * @param tokenJsonStr - the token we just got.
	 * @return - A boolean indicating if the user ident in that token matches what we have in the User object
	 */
	private boolean loggedInAsSameUser(String tokenJsonStr) {
		String storedUserIdent;
		try {
			JSONObject payloadJsonObject = new JSONObject(tokenJsonStr);
			// A payload without user_ident throws here and counts as a different user, so callers
			// log out of the event.
			storedUserIdent = payloadJsonObject.getString("user_ident");
			return User.getInstance().getIdent().equals(storedUserIdent);
		} catch (JSONException e) {
			CCLogger.error("loggedInAsSameUser: failed converting to json " + e.getMessage());
			return false;
		}
	}

	/**
	 * Does nothing unless the game is enabled, and only logs a warning for an app-level login
	 * (empty eventOid). Merge failures are logged, not thrown, so the login result is unaffected.
	 */
	private void registerPlayer(String eventOid, String accessToken) {
		if (!new GameState().isGameEnabled())
			return;

		if (TextUtils.isEmpty(eventOid)) {
			CCLogger.warn(TAG, "registerPlayer", "Skipping anonymous player merge - logging in at app level.");
		}
		else {
			Player anonymousPlayer = Player.loadCurrentPlayer(ApplicationDelegate.getContext().getContentResolver(), eventOid);
			// A stored player without an anonymous token cannot be merged. It is cleared, and the
			// event's current player is loaded again before the merge is attempted.
			if (anonymousPlayer != null && TextUtils.isEmpty(anonymousPlayer.getAnonymousAccessToken())) {
				Player.clearCurrentPlayer(ApplicationDelegate.getContext().getContentResolver());
				anonymousPlayer = Player.loadCurrentPlayer(ApplicationDelegate.getContext().getContentResolver(), eventOid);
			}
			if (anonymousPlayer != null) {
				// Process any remaining playerActions before merging the player.
				new PlayerActions(eventOid, anonymousPlayer.getUUID(), anonymousPlayer.getAnonymousAccessToken()).processStoredPlayerActions();
				// Have Player service merge the anonymous player into the newly logged in player.
				Player mergedPlayer = anonymousPlayer.merge(ApplicationDelegate.getContext().getContentResolver(), accessToken, eventOid);

				if (mergedPlayer == null) {
					CCLogger.error(TAG, "authenticateWithHubResponseUri", "Failed to merge anonymous player - " + anonymousPlayer.getAnonymousAccessToken());
				}

			} else {
				CCLogger.warn(TAG, "Unable to merge anonymous player - current player is not available.");
			}
		}
	}

	/**
	 * With an event, the endpoint is chosen in this order: secure login, then login_update, then
	 * the legacy event URL; without an event, the app-level URL is used. E.g. eventOid "e1" with
	 * only login_update on gives V3_LOGIN plus path "login" with event_oid=e1, redirect_uri,
	 * device and time.
	 */
	public static String buildAuthorizationUrl(String choice, String eventOid, boolean timeoutLogout) {
		CompassUriBuilder builder;

		if (!TextUtils.isEmpty(eventOid)) {
			if (ApplicationSettings.isFeatureEnabled("secure_login_flow")) {
				builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SECURE_LOGIN);
				builder.appendQueryParameter("event_oid", eventOid);
			} else {
				if (ApplicationSettings.isFeatureEnabled("login_update")) {
					builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_LOGIN);
					builder.appendPath("login");
					builder.appendQueryParameter("event_oid", eventOid);
				} else {
					builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_OAUTH_AUTHENTICATE_EVENT_URL);
				}
			}
			if (ApplicationSettings.isFeatureEnabled("attendee_set_up")) {
				builder.appendQueryParameter("authentication-agent", "android");
				builder.appendQueryParameter("style-context", "android");
			}
			builder.appendQueryParameter(getEventRedirectUriParam(), buildRedirectUrl());
		} else {
			builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_OAUTH_AUTHENTICATE_URL);
			builder.appendQueryParameter("redirect_uri", buildRedirectUrl());
		}

		builder.appendQueryParameter("device", PreferencesHelper.getDeviceId());
		builder.appendQueryParameter("time", Long.toString(System.currentTimeMillis()));

		// If user is authenticated. Let them choose account to use. Otherwise, default to the first account
		if ((choice != null && choice.compareTo("switch") == 0) || (isAuthenticated() && User.getInstance().hasUserProfiles())) {
			// "switch" is sent either when the caller asks for it or when a token exists and the
			// user has profiles. Any other choice value is ignored.
			builder.appendQueryParameter("choice", "switch");
		}

		// The inactivity marker needs both the feature flag and the caller's timeout flag.
		if (ApplicationSettings.isFeatureEnabled("login_inactivity_timeout") && timeoutLogout)
			builder.appendQueryParameter("logout", "inactivity");

		// Adds merge_token under the same condition that forces choice=switch.
		addRegCodeUserInfo(builder);

		return builder.toString();
	}

	/**
	 * Builds the URL of the login confirmation screen.
	 */
	public static String buildAuthConfirmationUrl(String authDestination, String confirmCode) {
		// The path is the destination, then "confirm", then the code; e.g. destination "event" and
		// code "123" append event/confirm/123. No time parameter is added here.
		CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_LOGIN);
		builder.appendPath(authDestination);
		builder.appendPath("confirm").appendPath(confirmCode);

		builder.appendQueryParameter(getEventRedirectUriParam(), buildRedirectUrl());
		builder.appendQueryParameter("device", PreferencesHelper.getDeviceId());

		if (ApplicationSettings.isFeatureEnabled("attendee_set_up")) {
			builder.appendQueryParameter("authentication-agent", "android");
			builder.appendQueryParameter("style-context", "android");
		}

		return builder.toString();
	}

	private static void addRegCodeUserInfo(CompassUriBuilder builder) {
		if (isAuthenticated() && User.getInstance().hasUserProfiles()) {
			String localAccessToken = getLocalAccessToken();
			builder.appendQueryParameter("merge_token", localAccessToken);
		}
	}

	public static String buildSignUpUrl() {
		// Uses the app-level URL when no event is selected and the event URL otherwise.
		// merge_token follows the same rule as for login.
		CompassUriBuilder builder = new CompassUriBuilder(Event.getSelectedEventOid() == null ? CompassUriBuilder.UrlType.V3_OAUTH_AUTHENTICATE_URL
				: CompassUriBuilder.UrlType.V3_OAUTH_AUTHENTICATE_EVENT_URL);
		builder.appendQueryParameter("choice", "sign-up");
		builder.appendQueryParameter(getEventRedirectUriParam(), buildRedirectUrl());

		String eventOid = Event.getSelectedEventOid();
		if (eventOid != null)
			builder.appendQueryParameter("event_oid", eventOid);

		// Append a timestamp to keep each url unique
		builder.appendQueryParameter("time", Long.toString(System.currentTimeMillis()));

		if (ApplicationSettings.isFeatureEnabled("attendee_set_up")) {
			builder.appendQueryParameter("authentication-agent", "android");
			builder.appendQueryParameter("style-context", "android");
		}

		addRegCodeUserInfo(builder);
		return builder.toString();
	}

	public String buildLogOutUrl() {
		return new CompassUriBuilder(CompassUriBuilder.UrlType.V3_OAUTH_LOGOUT_URL).toString();
	}

	public String buildAuthLogoutUrl() {	return new CompassUriBuilder(CompassUriBuilder.UrlType.V3_AUTH_DELETE_ACCESS_TOKEN).toString();	}

	protected static String buildRedirectUrl() {
		return new CompassUriBuilder(CompassUriBuilder.UrlType.NX_AUTHENTICATE_CALLBACK).toString();
	}

	/**
	 * Returns null for a null code, which makes fetchAccessTokenWithHubCode skip the request. The
	 * URL carries the code, client credentials and the analytics metric id.
	 */
	protected String buildAccessTokenUrlWithHubCode(String code) {
		String redirectUrl = null;
		if (code != null) {
			CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_OAUTH_TOKEN_FETCH_URL);
			builder.appendQueryParameter("code", code);
			builder.appendQueryParameter("client_id", "YOUR_CLIENT_ID");
			builder.appendQueryParameter("client_secret", "YOUR_CLIENT_SECRET");
			builder.appendQueryParameter("metric_id", AnalyticsEngine.getMetricId());
			redirectUrl = builder.toString();
		}
		return redirectUrl;
	}

	/**
	 * Blocking GET on the caller's thread. It returns the whole response body as text (the token
	 * JSON, not just the token), or null when there is no URL, no result or no body.
	 */
	protected String fetchAccessTokenWithHubCode(String code) {
		String accessTokenUrl = buildAccessTokenUrlWithHubCode(code);
		String accessToken = null;

		if (accessTokenUrl != null) {
			CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(accessTokenUrl);
			if (result != null && result.getResult() != null) {
				accessToken = result.getResult().toString();
			}
		}
		return accessToken;
	}

	/**
	 * The code is taken only when response_type equals "code", ignoring case. E.g.
	 * ?response_type=CODE&code=abc gives "abc", while ?code=abc alone gives null.
	 */
	protected String parseHubCodeFromUri(Uri hubResponseUrl) {
		String code = null;
		if (hubResponseUrl != null) {
			String responseType = hubResponseUrl.getQueryParameter("response_type");
			if (responseType != null && responseType.equalsIgnoreCase("code")) {
				code = hubResponseUrl.getQueryParameter("code");
			}
		}
		return code;
	}

	/**
	 * Reads the "event" parameter; when it is absent the result is null, which registerPlayer
	 * treats as an app-level login.
	 */
	protected String parseEventOidFromUri(Uri hubResponseUrl) {
		String eventOid = null;
		if (hubResponseUrl != null) {
			eventOid = hubResponseUrl.getQueryParameter("event");
		}
		return eventOid;
	}
	/**
	 * Extracts the access token from the token response.
	 * When saveToken is set, the whole response is saved first.
	 */
	protected String parseAccessToken(String accessTokenResult, boolean saveToken) {
		String accessToken;
		if (accessTokenResult != null) {
			if (saveToken) {
				try {
					saveAccessToken(accessTokenResult);
					User.getInstance().updateAppAccessTokenInfo();
					JSONObject tokenInfo = new JSONObject(accessTokenResult);
					accessToken = tokenInfo.getString("access_token");
				} catch (JSONException e) {
					CCLogger.error("AuthenticationHelper: parseAccessToken failed " + e.getMessage());
					accessToken = null;
				}
			}
			else
				accessToken = accessTokenResult;
		}
		else
			accessToken = null;

		return accessToken;
	}

	/**
	 * Stores the entire token response on the User, not just the access_token value.
	 */
	public static void saveAccessToken(String access_token) { User.getInstance().setAccessToken(access_token); }

	/**
	 * Deletes the persisted "tokenInfo" setting, and does nothing when there is none.
	 */
	public static void clearAccessToken() {
		AppSetting appSetting = AppSetting.settingForName("tokenInfo");
		if (appSetting != null) {
			appSetting.delete();
		}
	}

    /**
     * @return - The access token in the User object
     */
    public static String getLocalAccessToken() { return User.getInstance().getAccessToken(); }

	/**
	 * Only checks for a non-empty local token; nothing here checks expiry.
	 */
	public static boolean isAuthenticated() {
		return !TextUtils.isEmpty(getLocalAccessToken());
	}

	/**
	 * App-wide cleanup, unlike logOutOfEvent, which targets one event.
	 */
	public static void cleanupLogout() {
		new LogOutCleanupManager().clean();
	}
	/**
	 * Cleans up the login state of the given event.
	 * @param eventOid
	 */
	public void logOutOfEvent(String eventOid) {
		new LogOutCleanupManager().clean(eventOid);
	}
	/**
	 * Logs out asynchronously while showing progress on the given activity.
	 */
	public static void logOut(FragmentActivity activity, CleanupLogoutTaskDelegate delegate) {
		// The metric is logged before the task starts. The task posts the logout, clears local
		// state and then notifies the delegate.
		AnalyticsEngine.logAuthMetrics(TrackedParameterValue.AUTH_ACTION_LOGOUT);

		new CleanupLogoutTask(activity, delegate).execute();
		
	}

	public static void redirectActivityToLoginPage(Context context, String destinationUrl) {
		// Stored for the launch below, which reads it and then clears it.
		AuthenticationHelper.destinationUrl = destinationUrl;
		AuthenticationHelper.redirectActivityToLoginPage(context, false, false);
	}

	/**
	 * A null context is ignored, and when offline a connectivity dialog is shown instead, except
	 * on an inactivity timeout. The context must be an Activity, since it is cast for
	 * startActivityForResult with request code 200.
	 */
	public static void redirectActivityToLoginPage(Context context, boolean isSignUp, boolean inactivityTimeout) {
		if (context == null)
			return;

		if (!NetworkAvailabilityCheck.isNetworkAvailable() && !inactivityTimeout) {
			SimpleAlertDialogBuilder.showCheckConnectivityDialog(context);
			return;
		}
		String oid = Event.getSelectedEventOid();
		Activity activity = (Activity) context;
		Intent intent = new Intent(activity, AuthenticationController.class);

		Bundle bundle = new Bundle();
		bundle.putString("auth_action", isSignUp ? "signup" : "login");
		bundle.putBoolean("inactivityTimeout", inactivityTimeout);
		// Event extras are added only when an event is selected; otherwise the login runs at app
		// level.
		if (oid != null) {
			bundle.putString("event_oid", oid);
			ActiveEventHelper.bundleActiveEvent(activity, bundle);
		}
		bundle.putString("nx_url_to_open_next", AuthenticationHelper.destinationUrl);
		intent.putExtras(bundle);
		// Bring an existing AuthenticationController to the front instead of starting another one
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivityForResult(intent, 200);
		// Cleared so a later launch does not reuse this destination.
		AuthenticationHelper.destinationUrl = "";
	}

	/**
	 * Starts from the application context, so FLAG_ACTIVITY_NEW_TASK is required. event_oid is
	 * always put, even when null, together with the push post-action and the login_required flag.
	 */
	public static void redirectToLoginPage(String eventOid, PushNotificationPostAction postAction, boolean loginRequired) {
		Context context = ApplicationDelegate.getContext();
		Intent intent = new Intent(context, AuthenticationController.class);

		Bundle bundle = new Bundle();
		bundle.putString("auth_action", "login");
		bundle.putString("event_oid", eventOid);
		ActiveEventHelper.bundleActiveEvent(context, bundle);
		bundle.putString("nx_url_to_open_next", AuthenticationHelper.destinationUrl);
		bundle.putParcelable("pushNotificationPostAction", postAction);

		bundle.putBoolean("login_required", loginRequired );
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		AuthenticationHelper.destinationUrl = "";
	}

	public static void redirectToLoginPage(String eventOid) { redirectToLoginPage(eventOid, null, false); }

	public static void checkUserAccess(Activity activity) {
		if (userTimedOut()) {
			// Passing true for the timeout lets the launch proceed even without a network.
			AuthenticationHelper.redirectActivityToLoginPage(activity, false, true);
		}
	}

	/**
	 * Check if user gets an inactivity timeout and requires to re-login
	 * @return - boolean true if user logged out by inactivity, false otherwise
	 */
	public static boolean userTimedOut() {
		if (!ApplicationSettings.isFeatureEnabled("login_inactivity_timeout"))
			return false;

		// Returns true only when the feature is on, an event is selected, a token exists, and both
		// the stored timestamp and the limit are nonzero. E.g. with a limit of 900 s, last active
		// at 1,000,000 ms and now at 1,950,000 ms: 950,000 > 900,000, so true.
		Event event = Event.getSelectedEvent();
		if (event != null && isAuthenticated()) {
			long lastActiveTimestamp = PreferencesHelper.getInactivityTimestampForEvent(event.getOid());
			if (lastActiveTimestamp == 0)
				return false;

			Long inactiveLimitSeconds = event.getInactiveLimitSeconds();
			if (inactiveLimitSeconds != null && inactiveLimitSeconds != 0) {
				// The stored timestamp is reset to 0 before comparing, so a later call returns
				// false until a new timestamp is recorded.
				PreferencesHelper.setInactivityTimestampForEvent(event.getOid(), 0);
				return (System.currentTimeMillis() - lastActiveTimestamp) > (inactiveLimitSeconds * 1000);
			}
		}
		return false;
	}

	public static boolean isUserRequiredToLogInForSelectedEvent() {
		Event event = Event.getSelectedEvent();
		// True only with the custom-terms feature on, a selected event that requires login, and no
		// local token.
		return ApplicationSettings.isFeatureEnabled("custom_terms_and_conditions") && event != null && event.isLoginRequired() && !isAuthenticated();

	}

	/*
	 * Profile wizard feature check
	 */
	public static boolean shouldShowProfileWizardLoginPrompt(String eventOid) {
		Event event = Event.getSelectedEvent();
		// The feature check uses the selected event, while the opt-out preference is read for the
		// eventOid argument.
		return ApplicationSettings.isFeatureEnabled("attendee_set_up") &&
				event != null &&
				event.featureEnabled(Event.Feature.ATTENDEE_PROFILE_SETUP) &&
				!PreferencesHelper.getBooleanPreferenceForEvent(eventOid, PreferencesHelper.DO_NOT_SHOW_LOGIN_PROMPT_PAGE) &&
				!isAuthenticated();
	}
}
