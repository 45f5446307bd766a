/*
 * Opens survey su23-keynote-survey through its detail link in two cases. Once the SDK reports the
 * survey READY, the link starts the survey screen, which takes an answer to each question and ends
 * COMPLETED. When the stored survey's end date is cleared, the link shows only the not-available
 * dialog.
 */
package com.pelnenix.pollingsdk.client;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.cvent.pollingsdk.init.SurveyStateUpdate.SurveyStateEnum;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A survey's own link (nx://detail?tableName=surveys, as a push opens it): the survey opens, takes an answer to each
 * of its questions and shows as completed.
 */
public class SurveyLinkTest extends PollingJobs {

    @Test
    public void aSurveyLinkOpensTheSurveyToAnswer() throws Exception {
        openGuide(PUBLIC_EVENT);
        // Waiting for READY first means the link opens a survey the SDK already has.
        waitForState(7103, SurveyStateEnum.READY);
        Activity link = open("nx://detail?tableName=surveys&oid=su23-keynote-survey");

        // The link's activity starts the survey as the next activity.
        Activity survey = startNext(link);
        waitForText(survey, "Would you attend a follow-up workshop?");
        // tapText matches the whole text, so "Very" does not match a longer label such as "Very
        // clear".
        tapText(survey.getWindow().getDecorView(), "Very");
        tapText(survey.getWindow().getDecorView(), "Yes");
        tapText(survey.getWindow().getDecorView(), "Submit");
        waitForText(survey, "Thank you, your answers were sent.");
        // "Yes: 1" is the result count shown after the single submission.
        waitForText(survey, "Yes: 1");
        waitForState(7103, SurveyStateEnum.COMPLETED);
    }

    @Test
    public void aSurveyWithoutEndDateIsReportedNotAvailable() throws Exception {
        openGuide(PUBLIC_EVENT);
        // The local row is changed and saved before the link opens, and without waiting for the
        // survey's SDK state.
        Survey survey = SyncObject.findFirstByOid(Survey.class, "su23-keynote-survey");
        survey.setEndAt(null);
        survey.save();
        Activity link = open("nx://detail?tableName=surveys&oid=su23-keynote-survey");

        // The not-available message is read from the latest dialog's message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(link.getString(R.string.survey_not_available_error_message), message.getText().toString());
    }
}
