package com.pelnenix.bearing.client.model;

import android.os.Looper;
import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.net.response.Result;
import com.pelnenix.pollingsdk.client.SurveyPollingInitializer;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.JSONHelper;
import com.pelnenix.util.StringUtility;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyRespondentAccessToken {
	private static final String TAG = SurveyRespondentAccessToken.class.getSimpleName();

	// Update respondent access tokens for downloaded events 
	public static void requestNewRespondentAccessTokenForDownloadedEvents() {
		List<Event> downloadedEvents = Event.getDownloadedEvents();
		boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
		for (Event event : downloadedEvents) 
		{
			if (isMainThread)
				SurveyRespondentAccessToken.asyncRequestNewRespondentAccessTokenForEvent(event.getOid());
			else
				SurveyRespondentAccessToken.requestNewRepondentAccessTokenForEvent(event.getOid());
		}
	}

	/**
	 * Update access token, respondent id for event in synchronous mode 
	 * @param eventOid event oid 
	 */
	public static void requestNewRepondentAccessTokenForEvent(String eventOid) {
		requestNewRepondentAccessTokenForEvent(eventOid, false);
	}
	/**
	 * Update access token, respondent id for event in synchronous mode 
	 * @param eventOid event id 
	 * @param force If set to true and a user oid is known, new token is always requested.
	 */
	public static void requestNewRepondentAccessTokenForEvent(String eventOid, boolean force) {
		String userOid = getUserOidForEvent(eventOid);

		if ((!force ||  StringUtility.isNullOrEmpty(userOid)) && isAccessTokenPresent(userOid, eventOid)) {
			return; // Access token is already present
		}

		String accessTokenUrlWithParams = CompassUriBuilder.getSurveyRespondentUrl(eventOid);
		if (TextUtils.isEmpty(accessTokenUrlWithParams)) {
			CCLogger.warn(TAG, "url of get survey access token is empty");
			return;
		}

		JSONObject postDataObject = new JSONObject();
		String stringAccessToken = SurveyRespondentAccessToken.getRespondentAccessTokenForEvent(eventOid);
		String respondentId = SurveyRespondentAccessToken.getRespondentIdForEvent(eventOid);

		try {
			if (!TextUtils.isEmpty(userOid))
				postDataObject.put("user_oid", userOid);
			if (!TextUtils.isEmpty(respondentId))
				postDataObject.put("respondent_id", respondentId);
			if (!TextUtils.isEmpty(stringAccessToken))
				postDataObject.put("survey_token", stringAccessToken);
		} catch (JSONException e) {
			CCLogger.error(TAG, "an exception occurs when put value to JSONObject");
		}

		CompassHttpResult httpResult;
		if (!TextUtils.isEmpty(userOid) && !TextUtils.isEmpty(stringAccessToken)) {
			// Update respondent's token
			httpResult = CompassHttpClient.getInstance().synchronousPut(accessTokenUrlWithParams, postDataObject);
		} else { // Request new respondent
			httpResult = CompassHttpClient.getInstance().synchronousPost(accessTokenUrlWithParams, postDataObject);
		}

		HubError error = httpResult.getError();
		Result result = httpResult.getResult();
		if (error != null) {
			CCLogger.error(TAG, "updateSurveys for event", error.getHubErrorMessage());
			return;
		}

		Object resultObject = (result != null) ? result.getObject() : null;
		if ((resultObject != null) && (resultObject instanceof JSONObject)) {
			JSONObject resultJSON = (JSONObject) resultObject;
			String newAccessToken = parseAccessTokenFromJSON(resultJSON);
			String newRespondentId = parseRespondentIdFromJSON(resultJSON);

			// If new token is received, then save it
			if (!TextUtils.isEmpty(newAccessToken))
				saveRespondentForEvent(eventOid, userOid == null ? "" : userOid, newRespondentId, newAccessToken);
		}
	}

	/**
	 * Check if RespondentAccessToken is present for event
	 * @param userOid only check access token for the given user oid 
	 * @param eventOid only check access token for the give eventOid
	 * @return true if access token is present
	 */
	public static boolean isAccessTokenPresent(String userOid, String eventOid) {
		// user_oid could be empty for anonymous user
		if (userOid == null) {
			userOid = "";
		}
		boolean isAccessTokenPresent = false;
		JSONObject surveyRespondentJSON = SurveyRespondentAccessToken.getAllRespondents();

		if (surveyRespondentJSON != null) {
			JSONObject accessTokenForEvenJSON = surveyRespondentJSON.optJSONObject(eventOid);
			if (accessTokenForEvenJSON != null) {
				String userOidInJSON = accessTokenForEvenJSON.optString("user_oid");
				if (userOid.equals(userOidInJSON)) {
					isAccessTokenPresent = true;
				}
			}
		}	
		return isAccessTokenPresent;
	}

	/**
	 * Update access token, respondent id for event in asynchronous mode
	 * If HTTP PUT/POST request operation is performed on the main thread, UI is blocked. Pls use this 
	 * method if you want to update access token asynchronously.
	 * @param eventOid event oid
	 */
	public static void asyncRequestNewRespondentAccessTokenForEvent(String eventOid) {
		asyncRequestNewRespondentAccessTokenForEvent(eventOid, false);
	}
	/**
	 * Update access token, respondent id for event in asynchronous mode
	 * If HTTP PUT/POST request operation is performed on the main thread, UI is blocked. Pls use this 
	 * method if you want to update access token asynchronously.
	 * @param eventOid event oid
	 * @param forceUpdate if set to false, update happens only if no token is present for the current
	 * user oid. If set to true and a user oid is known, update happens irrespective of whether any access
	 * token is present.
	 */
	public static void asyncRequestNewRespondentAccessTokenForEvent(String eventOid, boolean forceUpdate) {
		final String userOid = getUserOidForEvent(eventOid);

		if ((!forceUpdate || StringUtility.isNullOrEmpty(userOid)) && isAccessTokenPresent(userOid, eventOid)) {
			return; // Access token is already present
		}

		final String accessTokenUrlWithParams = CompassUriBuilder.getSurveyRespondentUrl(eventOid);
		if (TextUtils.isEmpty(accessTokenUrlWithParams)) {
			CCLogger.warn(TAG, "url of get survey access token is empty");
			return;
		}

		JSONObject postDataObject = new JSONObject();
		String stringAccessToken = SurveyRespondentAccessToken.getRespondentAccessTokenForEvent(eventOid);
		String respondentId = SurveyRespondentAccessToken.getRespondentIdForEvent(eventOid);

		try {
			if (!TextUtils.isEmpty(userOid))
				postDataObject.put("user_oid", userOid);
			if (!TextUtils.isEmpty(respondentId))
				postDataObject.put("respondent_id", respondentId);
			if (!TextUtils.isEmpty(stringAccessToken))
				postDataObject.put("survey_token", stringAccessToken);
		} catch (JSONException e) {
			CCLogger.error(TAG, "an exception occurs when put value to JSONObject");
		}

		HttpClientResultCallback httpCallback = new HttpClientResultCallback() {

			@Override
			public void didStartRequest() {
				// Do nothing
			}

			@Override
			public void didFinishRequest(int statusCode, HttpHeaders headers, Object requestReturnObj) {
				if (requestReturnObj instanceof String) {
					try {
						JSONObject resultJSON = new JSONObject(requestReturnObj.toString());
						// cache event respondent id and access token
						String newAccessToken = parseAccessTokenFromJSON(resultJSON);
						String newRespondentId = parseRespondentIdFromJSON(resultJSON);

						// If new token is received, then save it
						if (!TextUtils.isEmpty(newAccessToken))
							saveRespondentForEvent(eventOid, userOid == null ? "" : userOid, newRespondentId, newAccessToken);
					} catch (JSONException e) {
						CCLogger.error(TAG,"Problem parsing JSON: " + e.getLocalizedMessage());
					}
				}
			}

			@Override
			public void didFinishWithError(HubError error) {
				if (error != null) {
					CCLogger.error(TAG, "updateSurveys for event", error.getHubErrorMessage());
				}
			}
		};
		if (!TextUtils.isEmpty(userOid) && !TextUtils.isEmpty(stringAccessToken)) { // Update respondent's token
			CompassHttpClient.getInstance().put(accessTokenUrlWithParams, postDataObject, httpCallback);
		} else { // Request new respondent token
			CompassHttpClient.getInstance().post(accessTokenUrlWithParams, postDataObject, httpCallback);
		}
	}

	/**
	 *  Get user oid for the eventOid
	 */
	public static String getUserOidForEvent(String eventOid) {
		if (User.getInstance().isAuthenticatedAsAppUser()) {
			return User.getInstance().getOid();
		}

		UserProfile profile = UserProfile.getEventProfile(eventOid);
		return (profile != null) ? profile.getUserOid() : null;
	}

	/**
	 * Save Respondent for event static method into SettingsHelper
	 * @param eventOid            event oid
	 * @param userOid             user oid
	 * @param respondentId        survey respondent id
	 * @param accessToken		  survey token
	 */
	public static void saveRespondentForEvent(String eventOid, String userOid, String respondentId, String accessToken) {

		JSONObject surveyRespondentJSON = SurveyRespondentAccessToken.getAllRespondents();
		boolean needReinitializeEventPolling = true;

		try 
		{
			JSONObject eventAccessToken = new JSONObject().put("survey_token", accessToken).put("user_oid", userOid).put("respondent_id", respondentId);
			if (surveyRespondentJSON == null)
			{
				// There is no exist surveyRespondentJSON so create new object and store accessToken for this eventOid
				surveyRespondentJSON = new JSONObject() ;
			}
			else
			{
				JSONObject currentSurveyToken = surveyRespondentJSON.optJSONObject(eventOid);
				if (currentSurveyToken != null && JSONHelper.jsonEquals(currentSurveyToken, eventAccessToken)) {
					// Nothing has to change, so no need for reinitialization
					return;
				}
				
				if (currentSurveyToken != null && currentSurveyToken.optString("survey_token", "").equals(accessToken)) {
					// Access token is already available, no need to reinitialize polling
					needReinitializeEventPolling = false;
				} 
			}
			surveyRespondentJSON.put(eventOid, eventAccessToken);
			SettingsHelper.saveAppSettingValueForName(surveyRespondentJSON instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject)surveyRespondentJSON) : surveyRespondentJSON.toString(), "respondent_access_tokens");
		} catch (JSONException e) {
			CCLogger.error(TAG, "fail to save access token for event with eventOid = " + eventOid);
		}

		// Reinitialize if required
		String selectedEventOid = Event.getSelectedEventOid();
		if (needReinitializeEventPolling && selectedEventOid != null && selectedEventOid.equals(eventOid)) {
			SurveyPollingInitializer.getInstance().forceInitializePollingSDK(eventOid);
		}
	}

	/**
	 * Static method to parse access token from JSON data
	 * @param json        JSONObject returns from server
	 * @return String the access token
	 */
	public static String parseAccessTokenFromJSON(JSONObject json) {
		return json != null ? json.optString("survey_token") : "";
	}

	/**
	 * Static method to parse respondent id from JSON data
	 * @param json        JSONObject returns from server
	 * @return String the respondent id
	 */
	public static String parseRespondentIdFromJSON(JSONObject json) {
		return json != null ? json.optString("respondent_id") : "";
	}

	/**
	 * Get SurveyRespondentAccessToken for given eventOid
	 * @param eventOid event oid
	 * @return SurveyRespondentAccessToken in type of String
	 */
	public static String getRespondentAccessTokenForEvent(String eventOid) {
		JSONObject surveyRespondentJSON = SurveyRespondentAccessToken.getAllRespondents();
		if (surveyRespondentJSON != null) {
			JSONObject accessTokenForEvenJSON = surveyRespondentJSON.optJSONObject(eventOid);
			if (accessTokenForEvenJSON != null)
				return accessTokenForEvenJSON.optString("survey_token");
		}
		return null;
	}

	/**
	 * Get SurveyRespondentId for given eventOid
	 * @param eventOid event oid
	 * @return SurveyRespondentId in type of String
	 */
	public static String getRespondentIdForEvent(String eventOid) {
		JSONObject surveyRespondentJSON = SurveyRespondentAccessToken.getAllRespondents();
		if (surveyRespondentJSON != null) {
			JSONObject accessTokenForEvenJSON = surveyRespondentJSON.optJSONObject(eventOid);
			if (accessTokenForEvenJSON != null)
				return accessTokenForEvenJSON.optString("respondent_id");
		}
		return null;
	}

	/**
	 * Get JSONObject of respondent access tokens.
	 * @return JSONObject all respondent access tokens
	 */
	public static JSONObject getAllRespondents() {
		Object obj = SettingsHelper.settingJSONForName("respondent_access_tokens", DBContext.DBContextType.APP);
		if (obj != null && obj instanceof JSONObject) {
			return (JSONObject) obj;
		}
		return null;
	}

	/**
	 * Clear access token for the given event
	 * @param eventOid  event oid
	 */
	public static void clearRespondentForEvent(final String eventOid) {
		JSONObject surveyRespondentJSON = SurveyRespondentAccessToken.getAllRespondents();

		if (surveyRespondentJSON == null || TextUtils.isEmpty(eventOid))
			return;
		try {
			surveyRespondentJSON.put(eventOid, null);
			SettingsHelper.saveAppSettingValueForName(surveyRespondentJSON instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject)surveyRespondentJSON) : surveyRespondentJSON.toString(), "respondent_access_tokens");	
		} catch (JSONException e) {
			CCLogger.error(TAG, "fail to clear access token for event with eventOid = " + eventOid);
		}
	}

	/**
	 * Reset respondent for event so that it is treated as anonymous user.
	 * @param eventOid event oid
	 */
	public static void resetRespondentAsAnonymousUserForEvent(String eventOid) {
		// If anonymous access token available, then it is already anonymous user, so no need to do anything
		if (!isAccessTokenPresent("", eventOid)) {
			// Delete old token and user
			clearRespondentForEvent(eventOid);
			SurveyPollingInitializer.getInstance().stopPollingSDK();
			// Request new token for anonymous user
			if (Looper.myLooper() == Looper.getMainLooper())
				asyncRequestNewRespondentAccessTokenForEvent(eventOid);
			else
				requestNewRepondentAccessTokenForEvent(eventOid);
		}
	}

}
