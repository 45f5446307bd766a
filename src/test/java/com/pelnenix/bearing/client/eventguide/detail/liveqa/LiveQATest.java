package com.pelnenix.bearing.client.eventguide.detail.liveqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.pollingsdk.client.PollingJobs;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Live Q&A of a session, for its moderator (Alice, signed in): the session page shows that questions are open and
 * the moderator's row; a question asked reaches the questions service, and the moderator page lists it.
 */
public class LiveQATest extends PollingJobs {

    @Test
    public void liveQAShowsItsStateTakesAQuestionAndOpensTheModeratorPage() throws Exception {
        openGuide(PUBLIC_EVENT);
        // The token is the same as DetailJobs.ALICE, which this class cannot reach since it
        // extends PollingJobs.
        signIn("tok-alice-5f2c9e");
        Activity page = open(SESSION_PAGE);

        tapRow(page, "Ask a question");
        Activity ask = startNext(page);
        ProgramStart.find(ask.getWindow().getDecorView(), EditText.class).setText("Does offline sync need CRDTs?");
        tapText(ask.getWindow().getDecorView(), "Ask a question");
        // The ask screen finishes only once the question is posted. RESULT_OK tells the page it
        // succeeded.
        waitFor("the question to be posted", ask::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());

        tapRow(page, "Moderate questions");
        Activity moderation = startNext(page);
        String url = shadowOf(ProgramStart.find(moderation.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // The moderator page loads the server's URL built from the event and the session's oid.
        assertEquals(baseUrl + "/" + PUBLIC_EVENT + "/questions/ac23-keynote", url);
        // the web view's part: the page it loads lists the question
        try (InputStream in = new URL(url).openStream()) {
            // The web view runs no page here, so the test fetches the same URL to see the question
            // listed.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Does offline sync need CRDTs?"));
        }
    }

    /** Signs in to the event as the app does once its secure login returns: keeps the token, fetches the user. */
    private static void signIn(String accessToken) throws Exception {
        // The token is passed as the JSON the secure login returns, together with the event it
        // signs in to.
        User.getInstance().saveAccessTokenFromSecureLogin("{\"access_token\":\"" + accessToken + "\"}", PUBLIC_EVENT);
        inBackground("the user", () -> User.getInstance().updateSynchronously());
    }
}
