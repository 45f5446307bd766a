package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.util.CCLogger;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores info about a user profile in the event context.
 */
@DBContext(DBContext.DBContextType.APP)
@DatabaseTable(tableName = "users")
public class UserProfile extends SyncObject {

    public static final String TAG = UserProfile.class.getSimpleName();

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> names = super.propertyNamesAndTypes();

        names.put("event_oid", String.class);                       //  corresponds to event Oid
        names.put("access_token", String.class);
        names.put("user_json", String.class);                       //  JSON describing the user
        names.put("last_user_json", String.class);                  //  last JSON describing the user
        names.put("associated_events", String.class);
        names.put("ident", String.class);                           //  identifier for the user

        return names;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getEventOid() {
        return getAsString("event_oid");
    }

    public void setEventOid(String oid) {
        put("event_oid", oid);
    }

    public String getAccessToken() {
        return getAsString("access_token");
    }

    public void setAccessToken(String accessToken) {
        put("access_token", accessToken);
    }

    public String getUserJson() {
        return getAsString("user_json");
    }

    public JSONObject getUserInfoJson() {
        String userJSON = getUserJson();
        JSONObject result = null;
        if (userJSON != null) {
            try {
                result = new JSONObject(userJSON);
            } catch (JSONException e) {
                CCLogger.error(TAG, "getUserInfoJson", String.format("Error - unable to convert string in COL_USER_JSON to JSONObject. [userJSON = %s]. Error message = %s", userJSON, e.getLocalizedMessage()), e);
            }
        }
        return result;
    }

    public String getUserOid() {
        String result = null;
        JSONObject userInfoJSON = getUserInfoJson();

        if (userInfoJSON != null) {
            try {
                userInfoJSON = userInfoJSON.getJSONObject("extra");
                if (userInfoJSON != null) {
                    result = userInfoJSON.getString("oid");
                }
            } catch (JSONException e) {
                CCLogger.error(TAG, "getUserOid", String.format("Error - unable to get oid from user json [userJSON = %s]", userInfoJSON));
            }
        }
        return result;
    }

    public void setIdent(String ident) {
        put("ident", ident);
    }

    public String getIdent() {
        return getAsString("ident");
    }

    public void setUserJson(String userJson) {
        put("user_json", userJson);

        JSONObject userInfoJSON = getUserInfoJson();
        if (userInfoJSON != null) {
            JSONObject extra;
            try {
                extra = userInfoJSON.getJSONObject("extra");
                if (extra != null) {
                    this.setIdent(extra.getString("ident"));
                }
            } catch (JSONException e) {
                CCLogger.error(TAG, "setUserJson", "Could not set ident from " + userJson, e);
            }
        }
    }

    public void setLastUserJson(String lastUserJson) {
        put("last_user_json", lastUserJson);
    }

    public void setAssociatedEvents(String associatedEvents) {
        put("associated_events", associatedEvents);
    }

    /**
     * @return returns the stored profile for the selected event or null if not found.
     */
    public static UserProfile getSelectedEventProfile() {
        return getEventProfile(Event.getSelectedEventOid());
    }

    /**
     * Get the profile for the given eventOid.
     *
     * @param eventOid the UID for the event for which you want a profile
     * @return the UserProfile, or null if not found.
     */
    public static UserProfile getEventProfile(String eventOid) {
        if (eventOid == null) {
            return null;
        }
        return findFirstByCriteria(UserProfile.class, String.format("%s = ?", "event_oid"), eventOid);
    }

    /**
     * Checks whether or not there is a user profile for the given event OID.
     *
     * @param eventOid OID of event
     * @return true if a user profile for the event exists, false if not.
     */
    public static boolean hasProfileForEvent(String eventOid) {
        return getEventProfile(eventOid) != null;
    }

    /**
     * Delete the user profile associated with the given event.
     */
    public static void deleteEventProfile(String eventOid) {
        UserProfile profile = getEventProfile(eventOid);
        if (profile == null) {
            return;
        }

        long deleteResult = profile.delete();

        if (deleteResult != 1) {
            CCLogger.warn(TAG, "deleteEventProfile", String.format("Could not delete profile = %s", profile));
        }
    }

}
