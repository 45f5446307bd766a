package com.pelnenix.bearing.client.navigation.access;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider.AttachmentsContentProvider;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.util.analytics.TrackedParameterContext;

/**
 * A helper class to return intents related to the Main Menu
 */
public class NavigationHelper {

    /**
     * Navigates to listItems from the More tab according to whether or not the user has logged in
     * @param accessHandler The AccessHandler the view it is attached to.
     * @param listItem The list Item whose url needs to be opened.
     */
    public static void navigateToMoreListItem(AccessHandler accessHandler, LaunchItem listItem) {
        if (accessHandler == null || listItem == null) {
            return;
        }

        String dynamicUrl = listItem.getDynamicUrl();
        String appUrl = listItem.getUrl();
        // Log the external link view, using the dynamic url when there is one
        if (!TextUtils.isEmpty(dynamicUrl)) {
            AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, "", dynamicUrl);
        } else {
            AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, listItem.getAppUrl(), appUrl);
        }
        // Log the display item click count
        AnalyticsEngine.logEventLaunchItemSelectedMetrics(listItem);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                String navigationContext = null;

                if (!TextUtils.isEmpty(listItem.getDynamicUrl())) {
                    if (listItem.getDynamicUrl().contains(NavigatorUrl.CONFIGURABLE_SCREEN_SCHEME)) {
                        navigationContext = listItem.getIphoneButtonType();
                    } else if (listItem.getDynamicUrl().contains(NavigatorUrl.CLICK_SCHEME)) {
                        navigationContext = NavigatorUrl.SOURCE_MENU_CLICK;
                    }
                }

                accessHandler.handleAccessToView(String.format("%s/NxMenuItem/", NavigatorUrl.CLICK_SCHEME), listItem, navigationContext);

                return null;
            }
            
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Navigates to listItems from the My Profile tab according to whether or not the user has logged in
     *
     * @param accessHandler The AccessHandler the view it is attached to.
     * @param url           The url that needs to be opened.
     */
    public static void navigateToProfileListItem(AccessHandler accessHandler, String url) {
        Intent intent = null;
        AnalyticsEngine.setNextPageViewFromMenu(false);
        // Start the appropriate intent according to the url that we get, some have to be handled
        // differently from others
        if (url.startsWith("nx://eventDirectory")) {
            IntentBuilder intentBuilder = new IntentBuilder();
            intent = intentBuilder.buildEventDirectoryIntent(accessHandler.getContext());
            accessHandler.getContext().startActivity(intent);
        } else {
            openWithAccessHandler(accessHandler, url, null);
        }
    }

    public static void navigateToUrl(Context context, String url) {
        try {
            context.startActivity(new IntentBuilder().buildIntentFromUrl(context, url));
        } catch (NullIntentException e) {
            // no activity started
        }
    }

    public static boolean openWithAccessHandler(AccessHandler accessHandler, final String url, LaunchItem listItem) {
        final NavigationAccessController.AuthenticationAction action = accessHandler.handleAccessToView(url, listItem);
        if (action == null) {
            // No access action was taken
            return false;
        }

        if (AuthenticationHelper.isAuthenticated() && NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT.equals(action)) {
            accessHandler.clear();
        } else {
            accessHandler.saveLastItem(url, listItem);
        }
        return true;
    }

    public static void navigateToAttendee(String oid, Context context) {
        if (TextUtils.isEmpty(oid)) return;
        CompassUriBuilder uriBuilder = new CompassUriBuilder();

        uriBuilder.encodedPath("nx://detail");
        uriBuilder.appendQueryParameter("tableName", "attendees");
        uriBuilder.appendQueryParameter("oid", oid);
        uriBuilder.appendQueryParameter("ident", oid);

        String detailUrl = uriBuilder.toString();
        IntentBuilder intentBuilder = new IntentBuilder();
        context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(context, detailUrl));
    }

    /**
     * The My Travel menu item is shown when travel data is enabled and the event has travel data attachments
     *
     * @return indicates whether or not it's visible
     */
    public static boolean showMyTravel(Event event) {
        boolean showMyTravelOption = false;
        if (ApplicationSettings.isFeatureEnabled("travel_data") && event != null) {
            Context context = ApplicationDelegate.getContext();
            ContentResolver contentResolver = context.getContentResolver();
            Cursor travelTagCursor = null;
            int count = 0;

            try {
                travelTagCursor = AttachmentsContentProvider.defaultQuery(contentResolver, event.getOid(), "traveldata; v1", false);

                if (travelTagCursor != null) {
                    count = travelTagCursor.getCount();
                }
            } finally {
                if (travelTagCursor != null) {
                    travelTagCursor.close();
                }
            }
            if (count > 0) {
                showMyTravelOption = true;
            }
        }
        return showMyTravelOption;
    }

    /**
     * The settings menu item is shown when the game feature is enabled for the app and the event.
     *
     * @return Indicates whether or not it's visible.
     */
    public static boolean showSettings(Event event) {
        return (ApplicationSettings.isFeatureEnabled("game") && event
                .featureEnabled(Event.Feature.GAME));
    }

    public static boolean showMyAppointments(Event event) {
        boolean showExternalAppointmentsOnly = ApplicationSettings.isFeatureEnabled("ext_appts_option")
                && "other".equals(event.getAppointmentMode());
        return event.isMyScheduleEnabled() && event.featureEnabled(Event.Feature.ATTENDEE_APPOINTMENTS) && !showExternalAppointmentsOnly;
    }

    public static boolean showMessaging(Event event) {
        return event.featureEnabled(Event.Feature.MESSAGING);
    }
}
