package com.pelnenix.bearing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.util.List;
import java.util.Set;

public class GlobalNavigationReceiver extends BroadcastReceiver
{
    private static final String TAG = GlobalNavigationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        final boolean isValidActionType = Intent.ACTION_VIEW.equals(intent.getAction());
        final boolean isValidScheme = "cc".equals(intent.getScheme());

        if (!isValidActionType || !isValidScheme) {
            return;
        }

        CCLogger.log(TAG, "onReceive", "opening nx url " + intent.getDataString() );

        Uri path = Uri.parse(intent.getDataString());
        List<String> pathList = path.getPathSegments();

        // Expected format: <application_oid>/<event_oid>[/<feature_key>]
        if (pathList.size() < 2) {
            return;
        }

        final String application = pathList.get(0);

        // Verify if the url is pointing to the correct application
        if (!context.getString(R.string.cc_application_oid).equals(application)) {
            return;
        }

        final String eventOid = pathList.get(1);

        // Convert the remaining feature path into an nx:// url to be opened next
        String nxUrl = globalUrlToNxUrl(path);

        final Event event = SyncObject.findFirstByOid(Event.class, eventOid);

        // Navigation is dropped silently for unknown or not-yet-downloaded events, and nothing is
        // launched.
        if (event == null || !event.isDownloaded()) {
            CCLogger.warn(TAG, "openEventUrl", "event is not downloaded. Ignoring navigation.");
            return;
        }

        Event.setSelectedEvent(event);
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.pelnenix.activeEvent", event);

        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.setClass(ApplicationDelegate.getContext(), EventGuideController.class);
        intent1.setData(path);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtras(bundle);
        intent1.putExtra("nx_url_to_open_next", nxUrl);
        intent1.putExtra("eventOid", eventOid);
        intent1.putExtra("com.pelnenix.activeEvent", event);
        intent1.putExtra("com.pelnenix.extraData", bundle);
        ApplicationDelegate.getContext().startActivity(intent1);
    }

    private String globalUrlToNxUrl(Uri globalUri) {
        List<String> segments = globalUri.getPathSegments();
        // Verify a valid format: <application_oid>/<event_oid>/<feature_key>
        if (segments.size() < 3) {
            return null;
        }

        Uri.Builder nxUrl = new Uri.Builder();
        nxUrl.scheme("nx");
        // Takes the last segment, so with more than three segments the extra middle ones are
        // dropped.
        nxUrl.authority(globalUri.getLastPathSegment());
        Set<String> parameterList = globalUri.getQueryParameterNames();
        for (String parameterName : parameterList) {
            // getQueryParameter returns only the first value, so a repeated parameter keeps just
            // one value.
            nxUrl.appendQueryParameter(parameterName,  globalUri.getQueryParameter(parameterName));
        }
        return nxUrl.build().toString();
    }

    public static Uri generateGlobalNavigationUri(Uri nxUri, String eventOid) {
        // A null nxUri yields a URL with only the application and event segments, which onReceive
        // opens without an nx URL.
        boolean data = nxUri != null;
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("cc")
                .authority(ApplicationDelegate.getContext().getString(R.string.cc_online_event_guide))
                .appendPath(ApplicationDelegate.getContext().getString(R.string.cc_application_oid)).appendPath(eventOid);
        if (data) {
            // The nx authority becomes the third path segment, matching what globalUrlToNxUrl
            // reads back.
            builder.appendPath(nxUri.getAuthority());
            Set<String> parameterNames = nxUri.getQueryParameterNames();
            for(String parameter : parameterNames) {
                builder.appendQueryParameter(parameter, nxUri.getQueryParameter(parameter));
            }
        }
        return builder.build();
    }
}
