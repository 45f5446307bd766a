package com.pelnenix.pollingsdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.cvent.pollingsdk.init.SurveyStateUpdate.SurveyStateEnum;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A poll that the event still lists but the polling server no longer offers: its row tells that the poll is not
 * available, and no poll opens.
 */
public class PollNotOfferedTest extends PollingJobs {

    @Test
    public void aPollNoLongerOfferedIsReportedNotAvailable() throws Exception {
        openGuide(PUBLIC_EVENT);
        // The SDK reports survey 7102 as CLOSED, so its row shows a dialog instead of opening the
        // poll.
        waitForState(7102, SurveyStateEnum.CLOSED);
        Activity page = open(SESSION_PAGE);

        tapRow(page, "Next keynote topic");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(page.getString(R.string.poll_not_available_error_message), message.getText().toString());
        // Null means the tap started no activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
