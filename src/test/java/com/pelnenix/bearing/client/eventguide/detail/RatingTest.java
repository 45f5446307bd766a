/*
 * Rates a session while signed in. A touch on the page's rating bar opens a dialog, where the
 * dialog's bar is set to 4 and confirmed. The server must then hold one rating of 4 for that
 * session, and the page's bar must show 4.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import org.json.JSONObject;
import org.junit.Test;

public class RatingTest extends DetailJobs {

    @Test
    public void aRatingGivenOnASessionPageIsPosted() throws Exception {
        openEvent(true);
        Activity page = openDetail("activities", "ac23-keynote");

        page.findViewById(R.id.view_session_detail_main_ratingbar)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ProgramStart.settle();
        // The dialog is found by the fragment tag "alertDialog"; any other tag gives a null
        // fragment and the cast chain fails.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ((FragmentActivity) page).getSupportFragmentManager()
                .findFragmentByTag("alertDialog")).getDialog();
        ((RatingBar) dialog.findViewById(R.id.view_session_detail_main_ratingbar_dialog)).setRating(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the rating on the server", () -> changed("ratings").optJSONArray("ratings").length() == 1);
        JSONObject rating = changed("ratings").getJSONArray("ratings").getJSONObject(0);
        assertEquals(4, rating.getInt("value"));
        assertEquals("ac23-keynote", rating.getString("activity_oid"));
        // The page's own bar is checked last with zero tolerance, so it must carry the value
        // chosen in the dialog.
        assertEquals(4f, ((RatingBar) page.findViewById(R.id.view_session_detail_main_ratingbar)).getRating(), 0f);
    }
}
