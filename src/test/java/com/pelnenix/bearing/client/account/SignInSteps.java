package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What the user and the system do around a login, in the account tests. */
public final class SignInSteps {

    /**
     * Holds static steps only and is never instantiated.
     */
    private SignInSteps() {
    }

    /**
     * Starts the login screen the activity asked for, logs in there as the user named (the web page played by
     * {@link WebEngine}), lets the token be fetched and hands the screen's result back to the activity.
     */
    public static AuthenticationController logInAs(Activity from, String user) throws Exception {
        // Takes the login request the activity started for a result. If it started none, this is
        // null and the next line throws.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        // Builds the login screen from that very intent, so it sees the extras the caller set.
        AuthenticationController login = Robolectric.buildActivity(AuthenticationController.class, asked.intent).setup().get();
        WebEngine web = new WebEngine(login.getWebView());
        web.load();
        // The user's link must be taken by the login screen's WebViewClient, not loaded as a page.
        assertNull(web.tap(user));
        // Waits up to 600 rounds of 20 ms, about 12 s, for the token fetch to finish the screen.
        // Idling the main looper lets its posted callbacks run. If the screen never finishes, the
        // result handed back is whatever it holds by then.
        for (int i = 0; i < 600 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Hands the result back with the same request intent, so the caller gets its own request
        // code.
        shadowOf(from).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        ProgramStart.settle();
        return login;
    }

    /** Taps the item of the directory drawer's account list (MyAccountFragment) that shows the text. */
    public static void tapAccountItem(FragmentActivity activity, String text) throws InterruptedException {
        // The activity must have the drawer's account fragment inflated, or this throws.
        ListView list = activity.findViewById(R.id.my_account_fragment).findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each view fresh from the adapter, so items that are not laid out on screen
            // are found too.
            View item = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) item.findViewById(R.id.list_item_title)).getText().toString())) {
                // Clicks by position and passes the position as the id as well.
                list.performItemClick(item, i, i);
                ProgramStart.settle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Presses a button of the dialog fragment shown whose button reads the text. */
    public static void press(FragmentActivity activity, String text) throws InterruptedException {
        // Waits up to 300 rounds of 100 ms, about 30 s, for the dialog to show.
        for (int wait = 0; wait < 300; wait++) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                // Only the positive and negative buttons are checked, so a neutral button is never
                // pressed.
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    if (dialog instanceof AlertDialog && text.contentEquals(((AlertDialog) dialog).getButton(which).getText())) {
                        ((AlertDialog) dialog).getButton(which).performClick();
                        ProgramStart.settle();
                        return;
                    }
                }
            }
            // the dialog may come from a worker thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Lists the fragments that were shown, so a failure tells what was there instead.
        throw new AssertionError("no dialog button " + text + " in " + activity.getSupportFragmentManager().getFragments());
    }
}
