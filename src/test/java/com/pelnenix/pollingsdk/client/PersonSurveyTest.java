package com.pelnenix.pollingsdk.client;

import android.app.Activity;

import com.cvent.pollingsdk.init.SurveyStateUpdate.SurveyStateEnum;

import org.junit.Test;

/**
 * A survey about a person: its row on the person's page opens the survey, answered and then shown as completed.
 */
public class PersonSurveyTest extends PollingJobs {

    @Test
    public void aPersonSurveyIsAnsweredThenShownCompleted() throws Exception {
        openGuide(PUBLIC_EVENT);
        // The row can open survey 7104 only once the polling SDK reports it READY.
        waitForState(7104, SurveyStateEnum.READY);
        Activity page = open("nx://detail?tableName=people&oid=pe23-nadia");

        tapRow(page, "Speaker feedback: Nadia Costa");
        // The row starts a new activity, taken from the intents the page started.
        Activity survey = startNext(page);
        waitForText(survey, "How clear were Nadia's answers?");
        tapText(survey.getWindow().getDecorView(), "Very clear");
        tapText(survey.getWindow().getDecorView(), "Submit");
        waitForText(survey, "Thank you, your answers were sent.");
        waitForText(survey, "Very clear: 1");
    }
}
