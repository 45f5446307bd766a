package com.pelnenix.pollingsdk.client;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.model.AppSetting;
import com.cvent.pollingsdk.PollingSDK;
import com.cvent.pollingsdk.init.SurveyStateUpdate.SurveyStateEnum;

import org.json.JSONObject;
import org.junit.Before;

/**
 * Polls, surveys and live Q&A from the guide of the public event: its session ac23-keynote carries polls, a survey
 * and live Q&A, its person pe23-nadia a survey (stubs/server/data/events/ev-2023-nwsummit.json).
 */
public abstract class PollingJobs extends GuideJobs {

    protected static final String SESSION_PAGE = "nx://detail?tableName=activities&oid=ac23-keynote";

    /** The polling host of an environment is the polling server's base URL, as the survey_polling_server resource. */
    @Before
    public void pollingServer() throws Exception {
        JSONObject environments = new JSONObject(AppSetting.settingValueForName("environments"));
        environments.getJSONObject("us").put("polling", baseUrl + "/polling");
        AppSetting.saveSettingValueForName(environments.toString(), "environments");
        HostProviderManager.appDatabaseMigrationOccurred();
    }

    /** Waits until the polling SDK, started by the guide with the event's respondent token, has the survey's state. */
    protected static void waitForState(long surveyId, SurveyStateEnum state) throws InterruptedException {
        waitFor("survey " + surveyId + " " + state, () -> PollingSDK.getSurveyStates().get(surveyId) == state);
    }

    /** Taps the row of the page's list that shows the text (scrolled to, as a user would). */
    protected static void tapRow(Activity page, String text) throws InterruptedException {
        RecyclerView list = find(page.getWindow().getDecorView(), RecyclerView.class, null);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View label = find(list, TextView.class, text);
            if (label != null) {
                while (label.getParent() != list) {
                    label = (View) label.getParent();
                }
                label.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        assertNotNull("no row " + text, null);
    }

    /** The first view of the type (showing the text, if one is given) in the tree. */
    protected static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows the text. */
    protected static void waitForText(Activity screen, String text) throws InterruptedException {
        waitFor("\"" + text + "\"", () -> find(screen.getWindow().getDecorView(), TextView.class, text) != null);
    }

    protected static void tap(Activity screen, String text) {
        find(screen.getWindow().getDecorView(), TextView.class, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
