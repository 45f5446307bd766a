package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.HostJobScheduler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.model.User;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of the feed, the notes and the travel documents: the event's guide with a signed-in stand-in user
 * (the sign-in service's part: its token saved as the app saves it, then the profile fetched by the app),
 * and what the stand-in server keeps, asked as the app asks it.
 */
@Config(shadows = HostJobScheduler.WorkKeepingJobScheduler.class)
public abstract class FeedJobs extends GuideJobs {

    protected static final String ALICE = "tok-alice-5f2c9e";

    /** Opens the public event's guide signed in with the token. */
    protected void openGuideSignedIn(String token) throws Exception {
        openGuide(PUBLIC_EVENT);
        User.getInstance().setAccessToken(new JSONObject().put("access_token", token).put("limited_to", PUBLIC_EVENT).toString());
        inBackground("the profile", () -> User.getInstance().updateSynchronously());
    }

    /** GETs the path of the stand-in server as the user. */
    protected static JSONObject get(String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestProperty("Access-Token", token);
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The fragment of the type that the screen shows, among its fragments and theirs. */
    protected static <T extends Fragment> T fragment(Activity screen, Class<T> type) {
        return fragment(((FragmentActivity) screen).getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : fragment(fragment.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list whose texts hold the text, laid out as the screen shows it. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the item of the dialog in front that reads as the string, and lets the app work. */
    protected static void choose(int item) throws Exception {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int position = dialogItems().indexOf(items.getContext().getString(item));
        items.performItemClick(null, position, position);
        ProgramStart.settle();
    }

    /** The items of the dialog in front. */
    protected static List<String> dialogItems() {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            texts.add(String.valueOf(items.getItemAtPosition(i)));
        }
        return texts;
    }

    /** The texts that the view shows, one after the other. */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + " " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Takes a photo for a post from the feed's button: the device's camera app writes the bytes where the app asks. */
    protected void takePhoto(Activity screen, byte[] photo) throws Exception {
        ComponentName camera = new ComponentName("org.example.camera", "Main");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // the screens started so far
        }
        screen.findViewById(R.id.list_floating_action_button).performClick();
        ProgramStart.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ProgramStart.settle();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        Intent capture = ((Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        shadowOf(app.getContentResolver()).registerInputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(photo));
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        ProgramStart.settle();
    }
}
