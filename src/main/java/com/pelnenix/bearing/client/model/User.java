package com.pelnenix.bearing.client.model;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRemovalTask;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ListLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.RoundedLoadableImageView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private static final String TAG = User.class.getSimpleName();
    private static boolean DEBUG = false;

    private static volatile User instance = null;

	public enum Status {
		invalid("invalid"),
		ok("ok"),
		pending("pending");

		private final String text;

		Status(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private final AtomicBoolean isUpdating = new AtomicBoolean(false);

	@Nullable private Status credentialStatus;
    private boolean hasUserProfiles;

    // The User's "My Profile" JSONObject.
    @Nullable private JSONObject cachedUser;
    @Nullable private AccessTokenInfo appAccessTokenInfo;

    protected User() {
		// The first getInstance call reads the database on the calling thread.
		reload();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized User getInstance() {
        if (instance == null)
            instance = new User();
        
        return instance;
    }

    public String getFirstName() {
        // isNull is true both for a missing key and for a JSON null, so the literal text "null" is
        // never returned as a name.
        if (getExtras().isNull("first_name")) {
			return "";
		}
        else {
			return getExtras().optString("first_name");
        }
    }

    public String getDisplayName() {
        if (getExtras().isNull("display_name")) {
			return "";
		}
        else {
			return getExtras().optString("display_name");
        }
    }

    public String displayName() {
        return new FullName(getFirstName(), getLastName(), getDisplayName()).toString();
    }

    public String getLastName() {
        if (getExtras().isNull("last_name")) {
			return "";
		}
        else {
			return getExtras().optString("last_name");
        }
    }

	/**
	 * Loads the user's avatar into the given rounded image view.
	 * @param loadableImageView The view to load the user's avatar into
	 * @return the result of ImageLoader.loadAvatarIntoRoundedImageView
	 */
	public boolean loadUserAvatar(RoundedLoadableImageView loadableImageView) {
		return ImageLoader.loadAvatarIntoRoundedImageView(getUserIconUrl(), loadableImageView);
	}

	/**
     * @return an ILoadable representing the user's icon.
     */
    public ILoadable getUserIcon() {
        ListLoadable iconLoadable = null;
        if (cachedUser != null) {
            iconLoadable = new ListLoadable(null, getUserIconUrl(), DBContext.DBContextType.APP);
            iconLoadable.setIcon(false);
        }

        ResLoadable defaultLoadable = new ResLoadable(R.drawable.default_avatar_round);

        // When no profile is cached, iconLoadable stays null. The default avatar resource is
        // always passed alongside it, at a size of 100 by 100.
        return new SizedLoadable(iconLoadable, defaultLoadable, 100, 100);
    }

    /**
     * @return the user's "Admin Attributes" JSON object.
     */
    @Nullable private JSONObject getAdminAttributes() {
        return getExtras().optJSONObject("admin_attributes");
    }

    @Nullable private JSONArray getBlockedEvents() {
        return getExtras().optJSONArray("blocked_event_oids");
    }

    @Nullable private JSONArray getVisibleOnAttendeeListEventOids() {
        return getExtras().optJSONArray("visible_on_attendee_list_event_oids");
    }

    public boolean isAdminAtAppLevel() {

        AccessTokenInfo appAccessTokenInfo = getAppAccessTokenInfo();
        if (appAccessTokenInfo ==  null) {
            return false;
        }

        /* Read the stored app level user info */
        JSONObject userInfo = (JSONObject)SettingsHelper.settingJSONForName("userInfo", DBContext.DBContextType.APP);
        if (userInfo == null) {
            return false;
        }

        try {
             // getJSONObject throws when "extra" is missing or not an object. That case ends up
             // returning false.
             JSONObject adminAttributes = userInfo.getJSONObject("extra");
			 if (adminAttributes != null) adminAttributes = adminAttributes.optJSONObject("admin_attributes");
             if (adminAttributes != null) {
                 return adminAttributes.optBoolean("admin");
             }
        }
        catch (JSONException e) { /* will return false */ }
        return false;
    }

    public boolean isVisibleOnAttendeeList(String eventOid)
    {
        return arrayContainsValue(getVisibleOnAttendeeListEventOids(), eventOid);
    }

    /**
     * @return the user's JSONArray of Organizer eventOids.
     */
    @Nullable private JSONArray getAdminEventOids() {
        JSONObject adminAttributes = getAdminAttributes();
        if (adminAttributes != null) {
            // "admin_event_oids" takes precedence whenever the key exists. If its value is not an
            // array, the result is null and "event_oids" is not consulted.
            if (adminAttributes.has("admin_event_oids")) {
                return adminAttributes.optJSONArray("admin_event_oids");
            } else {
                return adminAttributes.optJSONArray("event_oids");
            }
        } else {
            return null;
        }
    }

    public String getIdent() {
        return getExtras().optString("ident");
    }

    private boolean hasAdminEventOids() {
        JSONArray eventOids = getAdminEventOids();
        return eventOids != null && eventOids.length() > 0;
    }

    public boolean isUpdating() {
        return isUpdating.get();
    }

    /*
     * Delete any preview events previously downloaded by this user that
     * the user is no longer allowed to preview.
     */
    public void deleteDissociatedPreviewEvents() {
        List<Event> events = Event.findByCriteria(Event.class, null);
        if (events.isEmpty()) { return; }
        for (Event event : events) {
            if (!isUserAllowedToPreviewViewEvent(event)) {
                if (DEBUG) {
                    CCLogger.log(TAG, "deleteDissociatedPreviewEvents", String.format("deleting previously associated and downloaded preview event : event = %s", event));
                }

                // Downloaded content is removed before the record itself is deleted. Preview
                // events that were never downloaded only lose their record.
                if (event.isDownloaded()) {
                    new EventRemovalTask(event.getOid()).removeEvent();
                }
                event.delete();
            }
        }
    }

    public int getDissociatedPreviewEventsCount() {
        List<Event> events = Event.findByCriteria(Event.class, null);
        if (events.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (Event event : events) {
            if (!isUserAllowedToPreviewViewEvent(event)) {
                count++;
            }
        }
        return count;
    }

    private boolean isUserAllowedToPreviewViewEvent(@NonNull Event event) {
        boolean isPreviewEvent = event.isPreview();
        // Checks the singleton rather than this, so the result depends on the profile held by
        // getInstance.
        boolean hasPrielegdes = getInstance().isOrganizerForEvent(event.getOid()) || getInstance().isAdminAtAppLevel();

        return !isPreviewEvent || hasPrielegdes;
    }

	/**
	 * Important User: Organizer or App Admin can see/use content related to conferences that are
	 * in preview mode and editor tools in general, as well as other admin-like features that are
	 * not at the event level.
	 * @return true iff this is an important person to us and can be considered a conference admin.
	 */
	public boolean isImportant() {
		return isAdminAtAppLevel() || isOrganizer();
	}

	/**
	 * @return true iff the user can view pre production events
	 */
	public boolean canPreviewEvents() {
		return getInstance().isImportant();
	}

	@Deprecated
    public boolean isOrganizer() {
        JSONObject adminAttributes = getAdminAttributes();

        if (adminAttributes != null) {
            // An app-level admin is never reported as an organizer, even if it also has event
            // oids.
            return !adminAttributes.optBoolean("admin") && hasAdminEventOids();
        }

        /* Default value */
        return false;
    }

	@Deprecated
    public boolean isOrganizerForEvent(String eventOid) {
        JSONArray eventOids = getAdminEventOids();

        if (eventOids == null) {
			return false;
		}

        for (int i = 0; i < eventOids.length(); i++) {
            // A missing or null entry reads as "", which never equals a non-empty oid.
            if (eventOids.optString(i).equals(eventOid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return the user's "Extras" JSON object.
     */
    protected JSONObject getExtras() {
        if (DEBUG) {
            CCLogger.log(TAG, "getExtras", String.format("cachedUser = %s", cachedUser));
        }

		// With no profile, or no "extra" object in it, a fresh empty object is returned on each
		// call. Writes to the result are therefore never kept.
		if (cachedUser != null) {
			try {
				return cachedUser.getJSONObject("extra");
			} catch (JSONException e) { /* Do nothing, we will return an empty user profile */ }
		}

		return new JSONObject();
    }

    /**
     * @return the user's "Info" JSON object.
     */
    private JSONObject getInfo() {
		if (cachedUser != null) {
			try {
				return cachedUser.getJSONObject("info");
			} catch (JSONException e) { /* Do nothing, we will return an empty user profile */ }
        }

		return new JSONObject();
    }

    public String getUserIconUrl() {
        return getExtras().optString("avatar_url");
    }

    public String getDisplayEmail() {
        return getInfo().optString("email");
    }

    public String getRegistrationEmail() {
        return getExtras().optString("email");
    }

    public String getOid() {
        return getExtras().optString("oid");
    }

    /**
     * @return the user's hash, which identifies the user to the messaging server along with the oid
     */
    public String getHash() {
        return getExtras().optString("hash");
    }

    /**
     * @param oid the messaging id or the oid of an attendee of the selected event
     * @return the attendee's full name, or null when no such attendee is stored
     */
    @Nullable public static String getNameForOid(String oid) {
        // isEmpty covers both null and "", so neither reaches the database lookup.
        if (TextUtils.isEmpty(oid)) {
            return null;
        }

        Attendee attendee = getAttendeeForOid(oid);
        return attendee != null ? attendee.fullNameWithSuffix() : null;
    }

    /** The event's attendee with that messaging id or oid. */
    @Nullable public static Attendee getAttendeeForOid(String oid) {
        // The oid is matched against both columns, and the first row found wins.
        return Attendee.findFirstByCriteria(Attendee.class, "messaging_id = ? OR oid = ?", oid, oid);
    }

    public JSONArray getAssociatedEventOids() {
        return getExtras().optJSONArray("event_oids");
    }

    public String getMetricId() {
        return getExtras().optString("metric_id");
    }

    public String getInvitationSource() {
        if (getExtras().isNull("invitation_extsource")) {
			return null;
		}
        else {
			return getExtras().optString("invitation_extsource");
        }
    }
    
    public String getInvitationExtRef() {
        if (getExtras().isNull("invitation_extref")) {
			return null;
		}
        else {
			return getExtras().optString("invitation_extref");
        }
    }

    public HashMap<String, String> getCustomFieldsMap() {
        if (getExtras().isNull("custom_fields")) {
			return null;
		}
        else {
			HashMap<String, String> customFieldsMap = new HashMap<>();
			try {
				JSONArray customFields = getExtras().optJSONArray("custom_fields");
				// Stops at the first entry that is not an object or lacks "definition_oid" or
				// "field_data". Entries read before that are kept, and a repeated definition_oid
				// keeps its last value.
				for (int cfields = 0; cfields < customFields.length(); cfields++) {
					JSONObject customFieldMap = customFields.getJSONObject(cfields);
					customFieldsMap.put(customFieldMap.getString("definition_oid"), customFieldMap.getString("field_data"));
				}
			} catch (JSONException e)
			{/*do nothing */}
			return customFieldsMap;
        }
    }

	/**
	 * @return - true if a cached "My Profile" JSONObject is loaded. false otherwise.
	 */
	public boolean hasProfileInfo() {
		return cachedUser != null;
	}

	/**
	 * Clear the cached "My Profile" JSONObject.
	 * @param ifNotForThisEventOid      when empty, the stored app level user info is deleted as well
	 */
    public void clearCachedProfile(String ifNotForThisEventOid) {
		// The cached profile is always dropped. The stored app-level "userInfo" is deleted only
		// for a null or empty oid.
		cachedUser = null;
		// clear cache
		if (TextUtils.isEmpty(ifNotForThisEventOid)) {
			AppSetting.deleteSettingForName("userInfo");
        }
    }

	/**
	 * Reload the cached "My Profile" JSONObject.
	 */
    public void reload() {
        // Order matters. getCurrentUserInfo reads the token through getAccessTokenInfo, which
        // returns the appAccessTokenInfo field, so that field must be refreshed before cachedUser
        // is read.
        updateUserProfiles();
        updateAppAccessTokenInfo();
        cachedUser = getCurrentUserInfo();

		if (DEBUG) {
			CCLogger.log(TAG, "reload", String.format("Loaded user info from app settings. User name = %s %s, Email = %s", getFirstName(), getLastName(), getDisplayEmail()));
		}
    }

    /******************************** Start Token/Authentication Info *********************************/

	/**
	 * getAccessToken()
	 *
	 * Encapsulates the logic to determine whether ultimately the user is logged in at the app level,
	 * or in the selected event.
	 *
	 * @return The access token string for the user that owns this object, or for the currently selected event, if there is one.
	 */
    @Nullable public String getAccessToken() {
        return getAccessToken(false);
    }

	/**
	 * getAccessToken()
	 *
	 * Encapsulates the logic to determine whether ultimately the user is logged in at the app level, or in the selected event.
	 *
	 * @param accountForOnlyEvent If true, the app level access token is not returned when no event is selected.
	 * @return The access token string for the user that owns this object, or for the currently selected event, if there is one.
	 */
    @Nullable public String getAccessToken(final boolean accountForOnlyEvent) {
        AccessTokenInfo tokenInfo;
        final Event selectedEvent = Event.getSelectedEvent();

		// If we have a selected event, use the event level profile
        if (selectedEvent != null) {
            // Once an event is selected, the app-level token is never used as a fallback. With no
            // stored profiles, or no profile for that event, the result is null.
            if (!hasUserProfiles()) return null;

            UserProfile profile = UserProfile.getSelectedEventProfile();
            if (profile == null) {
				return null;
			}

			String accessToken = profile.getAccessToken();

            tokenInfo = null;
            try {
                tokenInfo = new AccessTokenInfo(accessToken);
            } catch (JSONException e) {
                CCLogger.error(TAG, "getAccessToken", String.format("Error - unable to parse access token. Error message = %s", e.getLocalizedMessage()), e);
            }
            return tokenInfo != null ? tokenInfo.getAccessToken() : null;

        }
        else if (!accountForOnlyEvent) {
            AccessTokenInfo appAccountInfo = getAppAccessTokenInfo();
            return appAccountInfo != null ? appAccountInfo.getAccessToken() : null;
        }
        return null;
    }

	/**
	 * @param eventOid A String eventOid of an event the client is checking
	 * @return true if event level authentication is found for the User
	 */
    public boolean isAuthenticatedInEvent(String eventOid) {
        if (!hasUserProfiles()) return false;
        UserProfile profile = UserProfile.getEventProfile(eventOid);
        if (profile == null) return false;
        AccessTokenInfo tokenInfo = null;
        String accessToken = profile.getAccessToken();
        try {
            tokenInfo = new AccessTokenInfo(accessToken);
        } catch (JSONException e) {
            CCLogger.error(TAG, "isAuthenticatedInEvent", String.format("Error - unable to parse access token. Error message = %s", e.getLocalizedMessage()), e);
        }
        // An unparseable token, or one with an empty access token, counts as not authenticated.
        return tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getAccessToken());
    }

    /**
     * isAuthenticatedAsAppUser
     *
     * Checks whether a user is logged in at the app level
     *
     * @return true if authenticated as an app user
     */
    public boolean isAuthenticatedAsAppUser() {
        // Only checks that a token setting was loaded at the last refresh; the token string itself
        // is not inspected.
        return getAppAccessTokenInfo() != null;
    }

    /**
     * @return -  true if the user has at least one profile in the database
     */
    public boolean hasUserProfiles() {
        return this.hasUserProfiles;
    }

    /**
     * Send a query to get the number of profiles in the db.  set the result the member variable
     */
    public void updateUserProfiles() {
        this.hasUserProfiles = UserProfile.getCount(UserProfile.class) > 0;
    }

	/**
	 * Look in the Settings table for the app level tokenInfo and sets the appAccessTokenInfo member variable.
	 */
	public void updateAppAccessTokenInfo() {

		// Missing "tokenInfo" clears the cached token, so a logout seen on refresh takes effect
		// here.
		JSONObject accessTokenInfoSetting = (JSONObject)SettingsHelper.settingJSONForName("tokenInfo", DBContext.DBContextType.APP);
        if (accessTokenInfoSetting == null) {
            this.appAccessTokenInfo = null;
            return;
        }

        this.appAccessTokenInfo = new AccessTokenInfo(accessTokenInfoSetting);
    }

	/**
	 * @return The member variable that holds the live app level tokenInfo from the database.
	 */
	@Nullable public AccessTokenInfo getAppAccessTokenInfo() {
        return appAccessTokenInfo;
    }

	/**
	 * Encapsulates logic to determine whether or not we are at the event or app level, tries to get
	 * the event access token if so, and app level if not.
	 * @return an event or app access token info object for the logged in user
	 */
	@Nullable public AccessTokenInfo getAccessTokenInfo() {
        if (Event.getSelectedEvent() != null) {
            final UserProfile selectedEventProfile = UserProfile.getSelectedEventProfile();
            if (selectedEventProfile == null) {
                return null;
            }

            try {
                return new AccessTokenInfo(selectedEventProfile.getAccessToken());
            } catch (JSONException e) {
                return null;
            }
        }
        else {
            return getAppAccessTokenInfo();
        }
    }

	/**
	 * Set an access token in the database according to if the tokenInfo is at the app level or event level.
	 * @param accessToken       a String with app or event level access token info
	 */
	public void setAccessToken(@NonNull String accessToken) {

		// Guards callers that pass null despite the annotation; the call becomes a no-op.
		if (accessToken == null) { return; }

		try {
			final AccessTokenInfo tokenInfo = new AccessTokenInfo(accessToken);
			// Event-level tokens go into the UserProfile row keyed by the token's limitedTo event.
			// All other tokens go into the app "tokenInfo" setting.
			if (tokenInfo.isEventLevelUser()) {
				StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.APP, new DBTransaction() {
					@Override
					public boolean runWithDb(SQLiteDatabaseHolder db) {
						UserProfile profile = UserProfile.getEventProfile(tokenInfo.getLimitedTo());
						if (profile == null) {
							profile = new UserProfile();
						}

						profile.setEventOid(tokenInfo.getLimitedTo());
						profile.setAssociatedEvents(tokenInfo.getLimitedTo());
						profile.setAccessToken(tokenInfo.toString());
						// Tokens stored through this path get an empty ident. The secure-login
						// path copies the ident from the token instead.
						profile.setIdent("");
						profile.save();

						// update the member variable
						User.this.updateUserProfiles();
						return true;
					}
				});
			}
			else {
				StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.APP, new DBTransaction() {
					@Override
					public boolean runWithDb(SQLiteDatabaseHolder db) {
						AppSetting.saveSettingValueForName(tokenInfo.toString(),
								"tokenInfo",
								true);
						// Reload the cached app token. Otherwise isAuthenticatedAsAppUser and
						// getAccessToken keep returning the previous value until the next reload.
						User.getInstance().updateAppAccessTokenInfo();
						return true;
					}
				});
			}
		}
		catch (JSONException e) {
			CCLogger.error(TAG, "setAccessToken", String.format("Error saving access token. Error message = %s", e.getLocalizedMessage()), e);
		}
	}

    public void saveAccessTokenFromSecureLogin(@NonNull String accessToken, final String eventOid) {
        try {
            final AccessTokenInfo accessTokenInfo = new AccessTokenInfo(accessToken);
            saveAccessTokenFromSecureLogin(accessTokenInfo, eventOid);
        }
        catch (JSONException jsonException) { /* Do nothing, user won't be logged in */ }
    }

    /**
     * Save the access token info meant for an event.
     * @param accessTokenInfo AccessTokenInfo object that has access token info for the logged in user
     */
    public void saveAccessTokenFromSecureLogin(final AccessTokenInfo accessTokenInfo, final String eventOid) {
        // This mutates the caller's object, so the token that gets serialized and stored is always
        // limited to eventOid, whatever it held before.
        accessTokenInfo.setLimitedTo(eventOid);
		StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.APP, new DBTransaction() {
			@Override
			public boolean runWithDb(SQLiteDatabaseHolder db) {
				UserProfile profile = UserProfile.getEventProfile(eventOid);
				if (profile == null) {
					profile = new UserProfile();
				}

				profile.setEventOid(eventOid);
				profile.setAssociatedEvents(eventOid);
				profile.setAccessToken(accessTokenInfo.toString());
				profile.setIdent(accessTokenInfo.getIdent());
				profile.save();

				// update the member variables
				User.this.updateUserProfiles();
				return true;
			}
		});
    }

	/**
	 * Deletes the stored profile of the given event.
	 * @param eventOid String eventOid of the profile to delete
	 */
	public void clearEventProfile(@NonNull String eventOid)	 {
        UserProfile.deleteEventProfile(eventOid);
    }

    public boolean hasProfileForEvent(String eventOid) {
        return UserProfile.hasProfileForEvent(eventOid);
    }

    public boolean isAssociatedWithEvent(String eventOid) {
        return isAssociatedWithEvent(eventOid, getAssociatedEventOids());
    }

    private boolean isAssociatedWithEvent(String eventOid, @Nullable JSONArray eventOids) {
        if (eventOid == null) {
			return false;
		}

		if (eventOids == null) {
			return false;
		}

        for (int i = 0; i < eventOids.length(); i++) {
            // compareTo returning 0 is plain string equality here.
            if (eventOids.optString(i).compareTo(eventOid) == 0) {
                return true;
            }
        }

        return false;
    }

    /********************************* End Token/Authentication Info **********************************/

    public boolean isBlockedFromEvent(String eventOid) {
        return arrayContainsValue(getBlockedEvents(), eventOid);
    }

    private boolean arrayContainsValue(@Nullable JSONArray list, String value) {
        // A null list or value always gives false.
        if (list == null || value == null) return false;

        for (int i = 0; i < list.length(); i++) {
            try {
                // Entries that cannot be read as a string are skipped rather than ending the
                // search.
                if (list.getString(i).equals(value)) {
                    return true;
                }
            } catch (JSONException e) {
                /* value doesn't exist at that index */
            }
        }

        return false;
    }

    /********************************** Start Updating User Info **********************************/

	/**
	 * Fetches the user profile synchronously and applies it.
	 * Will do nothing if we are not logged in.
	 */
	public void updateSynchronously() {

		// Do nothing if we aren't logged in
		if (!AuthenticationHelper.isAuthenticated()) {
			return;
		}

		// Set before the blocking request. The non-JSON branch below clears it itself, since
		// handleUserUpdate is not called on that path.
		isUpdating.set(true);

		// Fetch the updated user info
		String requestURL = buildFetchUserRequestUrl();
		HttpResult result = CompassHttpClient.getInstance().get(requestURL, null, null).waitForResponse();

		if (result instanceof JsonHttpResult) {
			handleUserUpdate(((JsonHttpResult)result).json);
		}
		else {
			isUpdating.set(false);
		}
	}

    private void handleUserUpdate(JSONObject newUserInfo) {

		// This is a second blocking request, sent only when a stored profile exists. It runs
		// before the new profile is processed.
		if (hasUserProfiles()) {
			checkUserCredentials();
		}

		if (processUserResult(newUserInfo)) {
			// Reload after saving so that cachedUser and the token fields reflect the profile just
			// stored before the broadcasts below go out.
			reload();

			/* Send intent out so that we can refresh UI*/
			if (DEBUG) {
				CCLogger.log(TAG, "handleUserUpdate", "Sending BroadcastActions.ACTION_USER_UPDATED");
			}

			isUpdating.set(false);

			if (AuthenticationHelper.isAuthenticated()) {

				if (User.getInstance().isAuthenticatedAsAppUser()) {

					SurveyRespondentAccessToken.requestNewRespondentAccessTokenForDownloadedEvents();
				}
				else {
					SurveyRespondentAccessToken.requestNewRepondentAccessTokenForEvent(Event.getSelectedEventOid());
				}
			}

			// If we had user group changes, notify UI to refresh for these changes
			if (UserGroup.updateUserGroupOids(getUserGroupOids())) {

				// Notify observers of the group restrictions of the selected event
				EventContentProvider.notifyForUri(EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "group-restrictions").build(),
						Event.getSelectedEvent(), ApplicationDelegate.getContext().getContentResolver());
			}

			// Reset the notification last sync date
			EventSetting.deleteSettingForName("notificationLastSyncDate");

			Intent userUpdatedIntent = new Intent("com.pelnenix.userUpdated");
			LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(userUpdatedIntent);
		}

		// If user updated failed, set update flag back
		isUpdating.set(false);
	}

    /**
     * Requests the credential status of the user.
     * @return the last known credential status, or null if it can't be checked
     */
    public Status checkUserCredentials() {
		if (DEBUG) {
			CCLogger.log(TAG, "checkUserCredentials", "Checking user credentials async");
		}

		if (!hasUserProfiles()) {
			return null;
		}

		// Fetch the credential status
		String requestURL = buildCheckCredentialsUrl();
		HttpResult result = CompassHttpClient.getInstance().get(requestURL, null, null).waitForResponse();

        if (result instanceof JsonHttpResult) {
			JSONObject newUserInfo = ((JsonHttpResult) result).json;
			if (newUserInfo == null) {
				return null;
			}

			// A missing status counts as "invalid". valueOf is case-sensitive and must match a
			// constant name exactly, e.g. "ok". An unknown value leaves the previous
			// credentialStatus in place.
			String statusStr = newUserInfo.optString("status", "invalid");
			if (DEBUG) {
				CCLogger.log(TAG, "checkUserCredentials", String.format("updated user info = %s", newUserInfo));
			}
			try {
				credentialStatus = Status.valueOf(statusStr); // enum matching

			} catch (IllegalArgumentException e) {
				CCLogger.error(TAG, "checkUserCredentials: ", "invalid status for user. status=" + statusStr);
			}
		} else if (result instanceof ErrorHttpResult) {
			HubError hubError = ((ErrorHttpResult) result).error;
			if (hubError != null) {
				CCLogger.error(TAG, "checkUserCredentials", "failed to get result. statusCode=" + hubError.getStatusCode() + " hubError=" + hubError.getHubErrorMessage());
			}
		}
		// After an unknown status or an error result, this returns the last known status, which is
		// null until a check has succeeded.
		return credentialStatus;
    }


	/**
	 * @param newUserJson Updated JSON object of user's profile
	 * @return Whether the user info changed a net new MD5
	 */
	protected boolean processUserResult(JSONObject newUserJson) {
        // return early if we have no information to process
        if (newUserJson == null) {
			return false;
		}

        JSONObject currentUserInfo = getCurrentUserInfo();
		if (hasUserInfoChanged(currentUserInfo, newUserJson)) {
			AccessTokenInfo userAccessTokenInfo = getAccessTokenInfo();
			// App level wins whenever a non-event token is present. The event-level branch is
			// taken only when that check fails and an event is selected; it does not look at the
			// token's own event flag.
			boolean isAppLevelUser = userAccessTokenInfo != null && !userAccessTokenInfo.isEventLevelUser();
            boolean isEventLevelUser = Event.getSelectedEventOid() != null;

			if (isAppLevelUser) {
				// Save the new "My Profile" JSON object at the app level.
                AppSetting.saveSettingValueForName(newUserJson instanceof JSONObject
                                ? JSONObjectInstrumentation.toString(newUserJson) : newUserJson.toString(),
                        "userInfo",
                        true);

				User.broadcastUserChanged();
			}
			else if (isEventLevelUser) {
				// Save the new "My Profile" JSON object at the event level.
                UserProfile profile = UserProfile.getSelectedEventProfile();
                if (profile == null) {
                    profile = new UserProfile();
                    // A newly created profile is tied to the selected event before it is saved.
                    profile.setEventOid(Event.getSelectedEventOid());
                }

				// Set the new value of the "user json"
				profile.setUserJson(newUserJson instanceof JSONObject
						? JSONObjectInstrumentation.toString(newUserJson) : newUserJson.toString());

				// Keep a copy of the old "user json"
                if (currentUserInfo != null) {
                    // The previous profile JSON is kept alongside the new one. It is not written
                    // when no earlier profile existed.
                    profile.setLastUserJson(currentUserInfo instanceof JSONObject
                            ? JSONObjectInstrumentation.toString(currentUserInfo) : currentUserInfo.toString());
                }

                long profileId = profile.save();
                // A negative id means the row was not stored. In that case no broadcast is sent
                // and the caller does not reload.
                if (profileId < 0) {
                    CCLogger.error(TAG, "processUserResult", "Error - unable to save updated user info.");
                    return false;
                }

                User.broadcastUserChanged(true, Event.getSelectedEventOid());
            } else {
                CCLogger.error(TAG, "processUserResult", "Error - Could not find token for app or event.");
                return false;
            }

            return true;

        } else {
			return false;
		}
    }

	/**
	 * @param currentUserInfo Old md5 info
	 * @param newUserInfo New md5 info
	 * @return Return true if we have a new md5
	 */
	private boolean hasUserInfoChanged(@Nullable JSONObject currentUserInfo, @NonNull  JSONObject newUserInfo) {
		if (newUserInfo == null) { return false; }

		// A missing current profile always counts as a change. A missing "md5" reads as "" on
		// either side, so two profiles that both lack it compare equal and are treated as
		// unchanged. For example, "abc" against "abd" is a change, while "" against "" is not.
		boolean userInfoUpdated = currentUserInfo == null || currentUserInfo.optString("md5", "").compareTo(newUserInfo.optString("md5", "")) != 0;
		if (DEBUG) {
			CCLogger.log(TAG, "hasUserInfoChanged", String.format("current user md5 = %s, new user md5 = %s", currentUserInfo != null ? currentUserInfo.optString("md5", "NULL") : "NULL", newUserInfo.optString("md5", "NULL")));
		}

        return userInfoUpdated;
	}

    /**
     * Get the most current user info JSON object stored.
     * @return The most current user info json
     */
    @Nullable private JSONObject getCurrentUserInfo() {
        AccessTokenInfo accessTokenInfo = getAccessTokenInfo();
        if (accessTokenInfo == null) return null;

        JSONObject currentUserInfo = null;

        // Event-level tokens read the profile of the selected event. Without a selected event
        // there is nothing to read.
        if (accessTokenInfo.isEventLevelUser()) {
            if (Event.getSelectedEvent() == null) {
                return null;
            }

            UserProfile profile = UserProfile.getSelectedEventProfile();
            if (profile != null) {
                currentUserInfo = profile.getUserInfoJson();
            }
        }
        else {
            currentUserInfo = (JSONObject)SettingsHelper.settingJSONForName("userInfo", DBContext.DBContextType.APP);
        }

        return currentUserInfo;
    }

	/********************************** End  Updating User Info ***********************************/

	/**
	 * Helper method to build url self explanatory
	 * @return the api url
	 */
	protected static String buildFetchUserRequestUrl() {
        return new CompassUriBuilder(CompassUriBuilder.UrlType.V3_OAUTH_USER_FETCH_URL).toString();
    }

	/**
	 * Helper method to build url self explanatory
	 * @return the api url
	 */
	private static String buildCheckCredentialsUrl() {
		return new CompassUriBuilder(CompassUriBuilder.UrlType.V3_CHECK_CREDENTIALS).toString();
    }

    public boolean isPollTester() {
        JSONObject roles = getRoles();
        // A "poll_tester" value that is not a boolean counts as false.
        if (roles != null && roles.has("poll_tester")) {
            try {
                return roles.getBoolean("poll_tester");
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    @Nullable private JSONObject getRoles() {
        return getExtras().optJSONObject("roles");
    }

    /**
     * Returns null when no event is selected, when the selected event has no group entry, or when
     * parsing fails.
     */
    public List<String> getUserGroupOids() {
        final String selectedEventId = Event.getSelectedEventOid();
        if (selectedEventId == null) {
            return null;
        } else {
            try {
                JSONObject groupOids = getExtras().getJSONObject("event_group_oids");
                JSONArray jsonArray = groupOids.getJSONArray(selectedEventId);
                ObjectMapper mapper = new ObjectMapper();
                TypeFactory typeFactory = TypeFactory.defaultInstance();

                return mapper.readValue(jsonArray instanceof JSONArray ? JSONArrayInstrumentation.toString(jsonArray)
                                : jsonArray.toString(),
                        typeFactory.constructCollectionType(List.class, String.class));
            } catch (JSONException | IOException e) {
                CCLogger.warn(TAG, "getUserGroupOids", "Could not parse group oids for user - " + e.getMessage());
                return null;
            }
        }
    }

    public static void broadcastUserChanged(boolean isReg, String eventOid) {
        Intent userChanged = new Intent("com.pelnenix.userChanged");
        // Receivers read these two extras to tell an event-level change from an app-level one.
        userChanged.putExtra("is_reg_user", isReg);
        userChanged.putExtra("event_oid", eventOid);
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(userChanged);
    }

    public static void broadcastUserChanged() {
        // Sent with isReg false and no event oid, which is how the app-level save path reports a
        // change.
        broadcastUserChanged(false, null);
    }
}
