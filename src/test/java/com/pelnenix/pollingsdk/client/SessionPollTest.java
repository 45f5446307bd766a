package com.pelnenix.pollingsdk.client;

import android.app.Activity;

import com.cvent.pollingsdk.init.SurveyStateUpdate.SurveyStateEnum;

import org.junit.Test;

/**
 * A session's live poll: its row on the session page opens the polling SDK's screen, which shows the poll's
 * question, takes an answer and shows the poll as completed, with the count of each choice; opened again, the
 * poll shows as completed.
 */
public class SessionPollTest extends PollingJobs {

    @Test
    public void aSessionPollIsAnsweredThenShownCompleted() throws Exception {
        openGuide(PUBLIC_EVENT);
        waitForState(7101, SurveyStateEnum.READY);
        Activity page = open(SESSION_PAGE);

        tapRow(page, "Conflict strategies");
        Activity poll = startNext(page);
        waitForText(poll, "Which conflict strategy does your app use?");
        tapText(poll.getWindow().getDecorView(), "CRDTs");
        tapText(poll.getWindow().getDecorView(), "Submit");
        waitForText(poll, "Thank you, your answers were sent.");
        waitForText(poll, "CRDTs: 1");
        // After the answer the SDK state turns COMPLETED. The second tap relies on that state.
        waitForState(7101, SurveyStateEnum.COMPLETED);

        tapRow(page, "Conflict strategies");
        // Opened again, the survey's screen shows the completion message instead of the question.
        waitForText(startNext(page), "You have completed this survey.");
    }
}
