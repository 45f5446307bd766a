package com.pelnenix.pollingsdk.client;

import android.app.Activity;

import com.cvent.pollingsdk.init.SurveyStateUpdate.SurveyStateEnum;

import org.junit.Test;

/**
 * A survey's own link (nx://detail?tableName=surveys, as a push opens it): the survey opens, takes an answer to each
 * of its questions and shows as completed.
 */
public class SurveyLinkTest extends PollingJobs {

    @Test
    public void aSurveyLinkOpensTheSurveyToAnswer() throws Exception {
        openGuide(PUBLIC_EVENT);
        waitForState(7103, SurveyStateEnum.READY);
        Activity link = open("nx://detail?tableName=surveys&oid=su23-keynote-survey");

        Activity survey = startNext(link);
        waitForText(survey, "Would you attend a follow-up workshop?");
        tapText(survey.getWindow().getDecorView(), "Very");
        tapText(survey.getWindow().getDecorView(), "Yes");
        tapText(survey.getWindow().getDecorView(), "Submit");
        waitForText(survey, "Thank you, your answers were sent.");
        waitForText(survey, "Yes: 1");
        waitForState(7103, SurveyStateEnum.COMPLETED);
    }
}
