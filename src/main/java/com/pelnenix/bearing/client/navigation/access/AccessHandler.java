package com.pelnenix.bearing.client.navigation.access;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.util.CCLogger;

/**
 * A fragment without view, added to the event guide's activities under the tag
 * {@code access_handler}, that opens content only when the user may see it
 * (see {@link NavigationAccessController}). Content that needs a login is kept
 * as the "last item", the login page is opened, and the item is opened once the
 * user comes back logged in ({@link #completeLastAction()}).
 */
public class AccessHandler extends Fragment {

    private static final String TAG = AccessHandler.class.getSimpleName();

    private String lastUrl;
    private LaunchItem lastItem;
    private boolean performLastAction;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * @return the access handler of the given activity, or null if it has none
     */
    public static AccessHandler get(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return null;
        }
        return (AccessHandler) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("access_handler");
    }

    public NavigationAccessController.AuthenticationAction handleAccessToView(String url, LaunchItem launchItem) {
        return handleAccessToView(url, launchItem, null);
    }

    /**
     * Opens the url (or the launch item's url) if the user may see it, otherwise
     * asks the user to log in.
     *
     * @param navigationContext where the navigation comes from, passed on as the url's "context" parameter
     * @return the action taken, or null if nothing could be done
     */
    public NavigationAccessController.AuthenticationAction handleAccessToView(String url, LaunchItem launchItem, String navigationContext) {
        Context context = getActivity();
        // An empty url falls back to the launch item's url.
        String targetUrl = (TextUtils.isEmpty(url) && launchItem != null) ? launchItem.getUrl() : url;
        if (context == null || TextUtils.isEmpty(targetUrl)) {
            return null;
        }
        if (!TextUtils.isEmpty(navigationContext)) {
            // The context parameter goes only into the url that is checked and opened, or into the
            // login destination. The item kept for after the login is stored without it.
            targetUrl = Uri.parse(targetUrl).buildUpon().appendQueryParameter("context", navigationContext).build().toString();
        }

        NavigationAccessController.AuthenticationAction action =
                new NavigationAccessController().getAuthenticationAction(targetUrl, context, launchItem);
        switch (action) {
            case PROCEED_TO_CONTENT:
                try {
                    Intent intent = buildIntent(context, targetUrl, launchItem);
                    // navigation may come from a worker thread (the More list's)
                    mainThread.post(() -> context.startActivity(intent));
                } catch (NullIntentException e) {
                    CCLogger.warn(TAG, "handleAccessToView", "No screen for url " + targetUrl);
                    return null;
                }
                break;
            case MUST_LOGIN_TO_PROCEED:
                // launchItem is not null here: if url is empty, targetUrl came from launchItem.
                saveLastItem(TextUtils.isEmpty(url) ? launchItem.getUrl() : url, launchItem);
                String destinationUrl = targetUrl;
                // Posted to the main thread, where the dialog is shown.
                mainThread.post(() -> redirectToLoginPage(false, null, null, destinationUrl));
                break;
            default:
                break;
        }
        return action;
    }

    /**
     * An nx url opens the app's screen for it, with its query (and the launch item) as extras; any other url
     * opens what handles it.
     */
    private static Intent buildIntent(Context context, String url, LaunchItem launchItem) throws NullIntentException {
        IntentBuilder intentBuilder = new IntentBuilder();
        // Urls that are not nx urls are not checked against installed activities here.
        if (!url.startsWith("nx://")) {
            return intentBuilder.buildIntentFromUrl(context, url);
        }
        Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(context, url);
        if (launchItem != null) {
            intent.putExtra("launchItem", launchItem);
        }
        // No activity for the nx url is reported as "no screen", and null is returned.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new NullIntentException();
        }
        return intent;
    }

    /**
     * Asks the user to log in and opens the login page if the user agrees.
     *
     * @param optional       true if the user may go on without logging in; the prompt is then shown once per sync key
     * @param syncKey        the app setting remembering that the optional prompt was shown
     * @param cookies        cookies for the login page, if any
     * @param destinationUrl the url to open after the login, if any
     */
    public void redirectToLoginPage(boolean optional, String syncKey, String cookies, String destinationUrl) {
        // Already logged in, or detached from an activity: no prompt is shown.
        if (AuthenticationHelper.isAuthenticated() || getActivity() == null) {
            return;
        }

        AlertDialogFragment.DialogOnClickListener listener = new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialog) {
                // The kept item is opened after the login only if a url was saved.
                performLastAction = lastUrl != null;
                AuthenticationHelper.redirectActivityToLoginPage(getActivity(), destinationUrl);
            }

            @Override
            public void doNegativeClick(AlertDialogFragment dialog) {
                // Declining forgets the kept item.
                clear();
            }
        };

        // The optional prompt needs a sync key. Otherwise the plain login prompt is shown.
        AccessDialogBuilder builder = (optional && syncKey != null)
                ? new AccessDialogBuilder.LoginToSync(syncKey, cookies, listener)
                : new AccessDialogBuilder.Login();
        builder.setOnClickDelegate(listener);
        AlertDialogFragment dialog = builder.build();
        if (dialog != null) {
            dialog.show(getParentFragmentManager());
        }
    }

    /**
     * Keeps the item to open once the user has logged in.
     */
    public void saveLastItem(String url, LaunchItem launchItem) {
        this.lastUrl = url;
        this.lastItem = launchItem;
    }

    /**
     * Forgets the kept item.
     */
    public void clear() {
        this.lastUrl = null;
        this.lastItem = null;
        this.performLastAction = false;
    }

    /**
     * @return true while a kept item waits to be opened after a login
     */
    public boolean getPerformLastAction() {
        return performLastAction;
    }

    /**
     * Opens the kept item if the user logged in meanwhile.
     */
    public void completeLastAction() {
        if (!performLastAction) {
            return;
        }
        String url = lastUrl;
        LaunchItem launchItem = lastItem;
        // Cleared before reopening so that a new saveLastItem from handleAccessToView is not wiped
        // afterwards.
        clear();
        // If the user is still not logged in, the kept item is dropped.
        if (AuthenticationHelper.isAuthenticated() && url != null) {
            handleAccessToView(url, launchItem);
        }
    }
}
