// Stand-in for com.cvent.pollingsdk.PollingSDK (the product maker's polling SDK, not available), written from
// its callers here. It talks to the polling server at the options' base path, with the respondent access token
// (getRat) in the Respondent-Token header: start and requestSync ask it the state of each survey of the group
// (GET surveys?ids=; READY, COMPLETED once answered, CLOSED when no longer offered), reported to the
// SurveyStateUpdate callback on the main looper; launch accepts a READY or COMPLETED survey, which
// PollingSDKActivity then fetches (GET surveys/<id>?context=), shows and submits (POST surveys/<id>/responses).
package com.cvent.pollingsdk;

import android.os.Handler;
import android.os.Looper;

import com.cvent.pollingsdk.init.LaunchStatus;
import com.cvent.pollingsdk.init.SurveyStateUpdate.SurveyStateEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PollingSDK {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static StartOptions options;
    private static final Map<Long, SurveyStateEnum> surveyStates = new HashMap<>();
    private static Long launchedSurveyId;
    private static UUID launchedContext;
    private static Map<String, Object> launchedEntity;

    private PollingSDK() {
    }

    public static synchronized void start(StartOptions startOptions) {
        options = startOptions;
        surveyStates.clear();
        launchedSurveyId = null;
        sync();
    }

    public static synchronized void stop() {
        options = null;
        surveyStates.clear();
        launchedSurveyId = null;
    }

    public static synchronized boolean initialized() {
        return options != null;
    }

    public static synchronized void requestSync() throws NotInitializedException {
        checkInitialized();
        sync();
    }

    /**
     * The state of each survey of the group, by survey id.
     */
    public static synchronized Map<Long, SurveyStateEnum> getSurveyStates() {
        return new HashMap<>(surveyStates);
    }

    /**
     * Prepares the survey for PollingSDKActivity and reports SUCCESS if it is READY or COMPLETED, NOT_READY otherwise.
     */
    public static void launch(Long surveyId, UUID surveyContext, Map<String, Object> relatedEntity,
            LaunchStatus launchStatus) throws NotInitializedException {
        boolean ready;
        synchronized (PollingSDK.class) {
            checkInitialized();
            SurveyStateEnum state = surveyStates.get(surveyId);
            ready = state == SurveyStateEnum.READY || state == SurveyStateEnum.COMPLETED;
            if (ready) {
                launchedSurveyId = surveyId;
                launchedContext = surveyContext;
                launchedEntity = relatedEntity;
            }
        }
        launchStatus.call(ready ? LaunchStatus.LaunchStateEnum.SUCCESS : LaunchStatus.LaunchStateEnum.NOT_READY);
    }

    /**
     * The launched survey as the polling server has it for the respondent in the launch's context: name,
     * questions (text, choices), completed, counts. Blocks: call it off the main thread.
     */
    public static JSONObject fetchLaunchedSurvey() throws IOException, JSONException {
        return new JSONObject(request("GET", "surveys/" + launchedSurveyId + "?context=" + launchedContext, null));
    }

    /**
     * Sends the respondent's answers (a choice index per question) to the launched survey; answers the
     * counts of each question's choices, and syncs the states. Blocks: call it off the main thread.
     */
    public static JSONArray submitLaunchedSurvey(int[] answers) throws IOException, JSONException {
        JSONObject response = new JSONObject().put("context", String.valueOf(launchedContext))
                .put("related_entity", launchedEntity == null ? null : new JSONObject(launchedEntity))
                .put("answers", new JSONArray(answers));
        JSONArray counts = new JSONArray(request("POST", "surveys/" + launchedSurveyId + "/responses", response));
        synchronized (PollingSDK.class) {
            if (options != null) {
                sync();
            }
        }
        return counts;
    }

    private static void checkInitialized() throws NotInitializedException {
        if (options == null) {
            throw new NotInitializedException("PollingSDK.start has not been called");
        }
    }

    private static void sync() {
        final StartOptions syncedOptions = options;
        final List<Long> surveyIds = syncedOptions.getSurveyGroup().getSurveyIds();
        surveyStates.keySet().retainAll(surveyIds);
        StringBuilder ids = new StringBuilder();
        for (Long surveyId : surveyIds) {
            surveyStates.putIfAbsent(surveyId, SurveyStateEnum.PENDING);
            ids.append(ids.length() == 0 ? "" : ",").append(surveyId);
        }
        new Thread(() -> {
            JSONObject states;
            try {
                states = new JSONObject(request("GET", "surveys?ids=" + ids, null));
            } catch (IOException | JSONException e) {
                return; // the surveys stay PENDING until the next sync
            }
            MAIN_HANDLER.post(() -> {
                for (Long surveyId : surveyIds) {
                    SurveyStateEnum state = SurveyStateEnum.valueOf(states.optString(String.valueOf(surveyId), "PENDING"));
                    synchronized (PollingSDK.class) {
                        if (options != syncedOptions || surveyStates.put(surveyId, state) == state) {
                            continue;
                        }
                    }
                    syncedOptions.getSurveyStateUpdateCallback().updateSurveyState(surveyId, state);
                }
            });
        }, "PollingSDK").start();
    }

    private static String request(String method, String path, JSONObject body) throws IOException {
        StartOptions current = options;
        if (current == null || current.getBasePath() == null || current.getRat() == null) {
            throw new IOException("the SDK has no polling server or respondent token");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(current.getBasePath(), path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Respondent-Token", current.getRat());
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            throw new IOException(method + " " + path + ": " + status);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
