// Stand-in for com.cvent.pollingsdk.PollingSDK (the product maker's polling SDK, not available), written from
// its callers here. The real SDK fetches the surveys of its survey group from the survey service; this one
// keeps the state the app's calls give it: start takes the options and marks the group's surveys PENDING,
// then READY (reported to the SurveyStateUpdate callback on the main looper); requestSync does the same for
// surveys added to the group since; launch accepts a READY survey, which PollingSDKActivity then shows.
package com.cvent.pollingsdk;

import android.os.Handler;
import android.os.Looper;

import com.cvent.pollingsdk.init.LaunchStatus;
import com.cvent.pollingsdk.init.SurveyStateUpdate.SurveyStateEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PollingSDK {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static StartOptions options;
    private static final Map<Long, SurveyStateEnum> surveyStates = new HashMap<>();
    private static Long launchedSurveyId;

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
     * Prepares the survey for PollingSDKActivity and reports SUCCESS if it is READY, NOT_READY otherwise.
     */
    public static void launch(Long surveyId, UUID surveyContext, Map<String, Object> relatedEntity,
            LaunchStatus launchStatus) throws NotInitializedException {
        boolean ready;
        synchronized (PollingSDK.class) {
            checkInitialized();
            ready = surveyStates.get(surveyId) == SurveyStateEnum.READY;
            if (ready) {
                launchedSurveyId = surveyId;
            }
        }
        launchStatus.call(ready ? LaunchStatus.LaunchStateEnum.SUCCESS : LaunchStatus.LaunchStateEnum.NOT_READY);
    }

    /**
     * The survey last launched, shown by PollingSDKActivity.
     */
    public static synchronized Long getLaunchedSurveyId() {
        return launchedSurveyId;
    }

    private static void checkInitialized() throws NotInitializedException {
        if (options == null) {
            throw new NotInitializedException("PollingSDK.start has not been called");
        }
    }

    private static void sync() {
        final StartOptions syncedOptions = options;
        List<Long> surveyIds = syncedOptions.getSurveyGroup().getSurveyIds();
        surveyStates.keySet().retainAll(surveyIds);
        final List<Long> added = new ArrayList<>();
        for (Long surveyId : surveyIds) {
            if (!surveyStates.containsKey(surveyId)) {
                surveyStates.put(surveyId, SurveyStateEnum.PENDING);
                added.add(surveyId);
            }
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                for (Long surveyId : added) {
                    synchronized (PollingSDK.class) {
                        if (options != syncedOptions || surveyStates.get(surveyId) != SurveyStateEnum.PENDING) {
                            continue;
                        }
                        surveyStates.put(surveyId, SurveyStateEnum.READY);
                    }
                    syncedOptions.getSurveyStateUpdateCallback().updateSurveyState(surveyId, SurveyStateEnum.READY);
                }
            }
        });
    }
}
