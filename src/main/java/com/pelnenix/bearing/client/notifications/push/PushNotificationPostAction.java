/*
 * Carries what is needed to act when a push notification is opened (the event, its id and a target
 * URL) and can be passed between Android components as a Parcelable. openURLContent picks the
 * destination. An http(s) URL goes through IntentBuilder as an external link. Any other non-empty
 * URL is treated as an in-app nx route for this event. An empty URL opens the home screen, queued
 * to show notifications next. Whenever an intent is built, the open is recorded with an
 * OpenedEvent before launch.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.navigation.NavigationType;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.pollingsdk.client.SurveyPollingInitializer;
import com.cvent.pollingsdk.PollingSDK;

public class PushNotificationPostAction implements Parcelable {
    private Event pushEvent;
    private String eventOid;
    private String nxUrl;

    public PushNotificationPostAction(Event pushEvent, String eventOid, String nxUrl) {
        this.pushEvent = pushEvent;
        this.eventOid = eventOid;
        this.nxUrl = nxUrl;
    }

    /**
     * An http(s) URL whose intent cannot be built ends quietly, with nothing started or saved.
     */
    public void openURLContent(Context context){
        Intent urlIntent = null;

        Bundle baseNxHomeExtrasBundle = new Bundle();

        //Add the event to the extras bundle if there is one
        if(pushEvent != null){
            // The bundle is filled up front so later branches can attach it; the external http(s)
            // path never does.
            baseNxHomeExtrasBundle.putParcelable("com.pelnenix.activeEvent", pushEvent);
        }

        if (!TextUtils.isEmpty(nxUrl)) {
            IntentBuilder intentBuilder = new IntentBuilder();

            //Try as an external url
            if (URLUtil.isHttpUrl(nxUrl) || URLUtil.isHttpsUrl(nxUrl)) {
                try {
                    urlIntent = intentBuilder.buildIntentFromUrl(context, nxUrl);
                } catch (NullIntentException ignored) {}
            } else {
                // Try as NX url
                Event.setSelectedEvent(eventOid);
                urlIntent = intentBuilder.buildBaseActivityIntentFromNxUrl(context, nxUrl);

                //Add necessary params to the extras bundle
                baseNxHomeExtrasBundle.putString("event_oid", eventOid);
                // Here the bundle's entries are merged straight into the intent's extras, unlike
                // the fallback and home paths, which nest the bundle under
                // "com.pelnenix.extraData".
                urlIntent.putExtras(baseNxHomeExtrasBundle);
            }

            if (urlIntent != null) {
                new OpenedEvent(pushEvent).save();
                // NEW_TASK lets the activity start from a non-Activity context, and with
                // CLEAR_TASK any existing task for it is cleared first.
                urlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                try {
                    // A survey link opened before PollingSDK is ready is handed to
                    // SurveyPollingInitializer to launch later, and initialization starts for this
                    // event instead of opening the activity now.
                    if (NavigationType.typeForUrl(nxUrl) == NavigationType.SURVEY && !PollingSDK.initialized()) {
                        SurveyPollingInitializer.getInstance().setSurveyWaitingToOpen(urlIntent);
                        SurveyPollingInitializer.getInstance().initializePollingSDK(eventOid);
                    } else {
                        context.startActivity(urlIntent);
                    }
                } catch (ActivityNotFoundException exception) {

                    //If the activity isn't available start up home instead.
                    Event.setSelectedEvent(eventOid);
                    // If no activity can handle the intent, it falls back to the nx home route for
                    // the same event.
                    urlIntent = intentBuilder.buildBaseActivityIntentFromNxUrl(context, "nx://home");
                    baseNxHomeExtrasBundle.putString("event_oid", eventOid);
                    urlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    urlIntent.putExtra("com.pelnenix.extraData", baseNxHomeExtrasBundle);
                    context.startActivity(urlIntent);
                }
            }
        } else {
            new OpenedEvent(pushEvent).save();
            Event.setSelectedEvent(eventOid);

            Intent homeIntent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, "nx://home");
            baseNxHomeExtrasBundle.putString("event_oid", eventOid);
            // With no URL, home is told to open the notifications route next; the event id travels
            // both as "eventOid" and inside the nested bundle as "event_oid".
            homeIntent.putExtra("nx_url_to_open_next", "nx://sNotifications");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            homeIntent.putExtra("eventOid", eventOid);
            homeIntent.putExtra("com.pelnenix.activeEvent", pushEvent);
            homeIntent.putExtra("com.pelnenix.extraData", baseNxHomeExtrasBundle);
            context.startActivity(homeIntent);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them, so changing one
        // order without the other mixes up the values.
        dest.writeParcelable(this.pushEvent, flags);
        dest.writeString(this.eventOid);
        dest.writeString(this.nxUrl);
    }

    protected PushNotificationPostAction(Parcel in) {
        this.pushEvent = in.readParcelable(Event.class.getClassLoader());
        this.eventOid = in.readString();
        this.nxUrl = in.readString();
    }

    public static final Parcelable.Creator<PushNotificationPostAction> CREATOR = new Parcelable.Creator<PushNotificationPostAction>() {
        @Override
        public PushNotificationPostAction createFromParcel(Parcel source) {
            return new PushNotificationPostAction(source);
        }

        @Override
        public PushNotificationPostAction[] newArray(int size) {
            return new PushNotificationPostAction[size];
        }
    };
}
