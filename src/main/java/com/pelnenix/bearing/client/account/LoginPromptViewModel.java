/*
 * Backs a login prompt dialog. It reads the event thumbnail URL and name from the fragment
 * arguments, finds the hosting EventGuideController, starts login and dismisses the dialog.
 * cancelled starts true and only onLogin clears it. onDestroy therefore logs a profile-dismissed
 * analytics action only when the dialog closes without a login. Deferred player actions are then
 * dispatched in either case.
 */
package com.pelnenix.bearing.client.account;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

public class LoginPromptViewModel {

    private final String eventIconUrl;
    private final String eventName;
    private boolean cancelled = true;

    public LoginPromptViewModel(Bundle args) {
        eventIconUrl = args.getString("event_thumb_url");
        eventName = args.getString("name");
    }

    public String getEventIconUrl() {
        return eventIconUrl;
    }

    /**
     * titleFormat should hold one placeholder for the event name. For example, "Log in to %s" with
     * the name "Expo" gives "Log in to Expo"; a missing name prints as "null".
     */
    public String eventTitle(String titleFormat) {
        return String.format(titleFormat, eventName);
    }

    /**
     * Unwraps nested ContextThemeWrapper base contexts until it reaches an EventGuideController.
     * It returns null if the chain ends at anything else.
     */
    public EventGuideController getEventGuideController(Context context) {
        while (context instanceof ContextThemeWrapper && !(context instanceof EventGuideController)) {
            context = ((ContextThemeWrapper) context).getBaseContext();
        }
        return context instanceof EventGuideController ? (EventGuideController) context : null;
    }

    public void onLogin(EventGuideController controller) {
        cancelled = false;
        if (controller != null) {
            controller.logIn();
        }
    }

    /**
     * Finds the dialog by LoginPromptFragment.TAG. It does nothing when the controller is null or
     * no fragment carries that tag.
     */
    public void close(EventGuideController controller) {
        if (controller != null) {
            FragmentManager fragmentManager = controller.getSupportFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(LoginPromptFragment.TAG);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }

    private void logDismissMetrics() {
        if (cancelled) {
            TrackedParameterMap trackedParameters = new TrackedParameterMap();
            trackedParameters.put(TrackedParameterType.ACTION, TrackedParameterValue.PROFILE_DISMISSED_ACTION);
            trackedParameters.put(TrackedParameterType.TYPE, TrackedParameterValue.LOGIN_PROMPT);
            AnalyticsEngine.logAction(TrackedActionType.PROFILE_ACTION, trackedParameters);
        }
    }

    /**
     * Metrics are logged first because they depend on the cancelled flag set by onLogin.
     */
    public void onDestroy(EventGuideController controller) {
        logDismissMetrics();
        if (controller != null) {
            controller.dispatchDeferredPlayerActions();
        }
    }
}
