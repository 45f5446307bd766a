package com.pelnenix.bearing.client.navigation.access;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.navigation.NavigationType;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.PdfOpenManager;
import com.pelnenix.bearing.client.navigation.SocialSharingReceiver;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.OfflineDialogBuilder;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Helper Class that builds Intent based on the specified URL.
 */
public class IntentBuilder {

    /**
     * Shared by every instance and every call. When it is non-null, image-map detail URLs are
     * rewritten to point at this location's map.
     */
    public static Location location;

    /**
     * Builds intent for the event directory.
     *
     * @return Intent that opens the event directory
     */
    public Intent buildEventDirectoryIntent(Context context) {

        String openEventDirectoryURL = "nx://eventDirectory";
        Intent openEventDirectory = new Intent();
        openEventDirectory.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets this intent start from a non-Activity context. Without it that start
        // fails.
        openEventDirectory.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The "nx" scheme in the literal only supplies a host to parse. The intent is re-addressed
        // to the app's configured scheme, keeping just the host and the query; any path is
        // dropped.
        String scheme = context.getResources().getString(R.string.cc_url_scheme);
        String authority = Uri.parse(openEventDirectoryURL).getHost();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme).authority(authority).encodedQuery(Uri.parse(openEventDirectoryURL).getEncodedQuery());

        // Normalizing lowercases the scheme, so intent filters must match the lowercase form.
        openEventDirectory.setDataAndNormalize(uriBuilder.build());

        return openEventDirectory;
    }

    public Intent buildEventGuideReturnIntent(Context context) {

        String returnToEventGuide = "nx://home";
        Intent returnToGuide = new Intent();
        returnToGuide.setAction(Intent.ACTION_VIEW);
        // Unlike the event directory intent, there is no NEW_TASK flag here, so start this from an
        // Activity context.
        returnToGuide.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String scheme = context.getResources().getString(R.string.cc_url_scheme);
        String authority = Uri.parse(returnToEventGuide).getHost();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme).authority(authority).encodedQuery(Uri.parse(returnToEventGuide).getEncodedQuery());
        returnToGuide.setDataAndNormalize(uriBuilder.build());

        return returnToGuide;
    }

    /**
     * Builds an Intent that prompts the user to share to another application.
     *
     * @param dialogTitle       Title of the dialog
     * @param extraShareContent Content to share
     * @param parameters        Parameters used for analytics
     * @return Intent that has been built
     */
    public Intent buildAppChooserIntent(String dialogTitle,
                                        String extraShareContent,
                                        Map<String, String> parameters) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, extraShareContent);
        shareIntent.setType("text/plain");

        // Add analytics data to the Intent
        Intent callbackIntent = new Intent(ApplicationDelegate.getContext(), SocialSharingReceiver.class);
        // The map itself must be non-null. A missing key just puts a null extra.
        callbackIntent.putExtra(TrackedParameterType.ENTITY_TABLE_NAME.toString(),
                parameters.get(TrackedParameterType.ENTITY_TABLE_NAME.toString()));
        callbackIntent.putExtra(TrackedParameterType.ENTITY_RECORD_OID.toString(),
                parameters.get(TrackedParameterType.ENTITY_RECORD_OID.toString()));
        callbackIntent.putExtra(TrackedParameterType.ACTION_CONTEXT.toString(),
                parameters.get(TrackedParameterType.ACTION_CONTEXT.toString()));

        // Request code 0 with UPDATE_CURRENT means every share reuses one PendingIntent, and each
        // call replaces the analytics extras of the previous one. It is mutable so the chooser can
        // add the chosen component before broadcasting it.
        PendingIntent pendingCallbackIntent = PendingIntent.getBroadcast(ApplicationDelegate.getContext(),
                0,
                callbackIntent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        return Intent.createChooser(shareIntent, dialogTitle, pendingCallbackIntent.getIntentSender());
    }

    /**
     * Builds an Intent for emailing others.
     *
     * @param dialogTitle  Title of the dialog
     * @param emailSubject Title that should be populated by email applications
     * @param emailBody    Content that should be populated by email applications
     * @return Intent that has been built
     */
    public Intent getEmailShareIntent(String dialogTitle,
                                      String emailSubject,
                                      String emailBody) {

        // A mailto URI with no recipient limits the chooser to apps that handle email.
        Intent shareIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
        return Intent.createChooser(shareIntent, dialogTitle);
    }

    public Intent buildBaseActivityIntentFromNxUrl(Context context, String url) {

        Intent openActivity = new Intent();
        // This runs before query parsing, so a flagged-off URL yields only the home URL's extras.
        if (IntentBuilder.isFlaggedOff(url)) {
            url = "nx://home";
        }

        if (context instanceof GuideActivity) {
            Bundle eventBundle = new Bundle();
            eventBundle.putParcelable("com.pelnenix.activeEvent", ((GuideActivity) context).getIntent()
                    .getParcelableExtra("com.pelnenix.activeEvent"));
            openActivity.putExtras(eventBundle);
        }

        // Add the query string values as Intent extras.
        Hashtable<String, String> queryParams = NavigatorUrl.parseQueryParameters(url);
        // Query values are added first. Explicit extras below with the same key, such as
        // "tableName" or "oid", overwrite them.
        for (String queryParam : queryParams.keySet()) {
            openActivity.putExtra(queryParam, queryParams.get(queryParam));
        }

        if (NavigationType.isClickUrl(url)) {
            // The path is not kept in the intent data, so the click name has to travel as an
            // extra.
            String clickName = Uri.parse(url).getLastPathSegment();
            openActivity.putExtra("clickShortName", clickName);
        }
        else if (NavigationType.typeForUrl(url).equals(NavigationType.IMAGE_MAP_DETAIL) && location != null) {
            // Only host and query of the rebuilt URL reach the intent data. Its query is not
            // parsed into extras; the three extras below carry the values instead.
            url = NavigatorUrl.detailMapUrlWithTableNameAndOid(location.getMapOid(), location.getOid());
            openActivity.putExtra("tableName", "maps");
            openActivity.putExtra("oid", location.getMapOid());
            openActivity.putExtra("locationOids", location.getOid());
        }

        openActivity.setAction(Intent.ACTION_VIEW);

        String scheme = context.getResources().getString(R.string.cc_url_scheme);
        String authority = Uri.parse(url).getHost();
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme).authority(authority)
                .encodedQuery(Uri.parse(url).getEncodedQuery());

        openActivity.setDataAndNormalize(uriBuilder.build());

        return openActivity;
    }

    public Intent buildIntentFromUrl(final Context context, final String url, final boolean ignorePdf) throws NullIntentException {
        // PDFs are opened asynchronously by the manager, and the exception tells the caller that
        // no intent will be returned. Callers must treat it as handled, not as a failure to open.
        if (!ignorePdf && NavigationType.typeForUrl(url) == NavigationType.PDF) {
            PdfOpenManager manager = new PdfOpenManager(url) {
                @Override
                public void onAssetReady(String storagePath) {
                    new NavigatorUrl().onAssetReady(storagePath, url, context,"");
                }

                @Override
                public void onAssetNotPDF() {
                    new NavigatorUrl().launchURLIntent(context, url);
                }
            };
            manager.open(context);
            throw new NullIntentException();
        }
        Intent nativeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(
                nativeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        // No activity can handle the URL with the default category, so there is nothing to return.
        if (infoList.size() <= 0) {
            throw new NullIntentException();
        }

        return nativeIntent;
    }

    /**
     * Builds an intent for a URL, opening PDF content directly.
     *
     * @param context context to use
     * @param url     url to parse
     * @return Intent
     * @throws NullIntentException if no intent was built for the url
     */
    public Intent buildIntentFromUrl(Context context, String url) throws NullIntentException {
        return buildIntentFromUrl(context, url, false);
    }

    /**
     * User preferences screen to display
     *
     * @param anchor anchor within the profile settings
     * @param url
     * @param activity
     */
    public void showProfileSettings(String anchor, String url, FragmentActivity activity) {
        // When offline, only the alert is shown and no activity is started.
        if (!NetworkAvailabilityCheck.isOnline()) {
            OfflineDialogBuilder.defaultOfflineAlert(activity.getSupportFragmentManager());
        } else {
            String theUrl = String.format("%s/?%s=%s",
                    "nx://userEdit",
                    "url",
                    "profile");

            if (!TextUtils.isEmpty(anchor)) {
                theUrl = String.format("%s&%s=%s", theUrl, "anchor", anchor);
            } else if (!TextUtils.isEmpty(url)) {
                theUrl = String.format("%s&%s=%s", theUrl, "link_to", Uri.encode(url));
            }

            Intent profileIntent = this.buildBaseActivityIntentFromNxUrl(activity, theUrl);
            Hashtable<String, String> queryParams = NavigatorUrl.parseQueryParameters(theUrl);
            for (String queryParam : queryParams.keySet()) {
                profileIntent.putExtra(queryParam, queryParams.get(queryParam));
            }

            activity.startActivity(profileIntent);
        }
    }

    /**
     * Checks whether the url maps to a known navigation type.
     *
     * @param url the url to check
     * @return true unless the url's navigation type is invalid
     */
    public static boolean isSupportedURL(String url) {
        return !NavigationType.typeForUrl(url).equals(NavigationType.INVALID);
    }

    /**
     * Checks if the nxurl is disabled through a feature flag or otherwise
     *
     * @param url the nx url to check
     * @return whether or not the content is allowed or disallowed by the flag
     */
    public static boolean isFlaggedOff(String url) {
        // Null or empty URLs are never flagged off. Only the sponsors and travelData prefixes
        // depend on a feature, and all other URLs return false.
        if (!TextUtils.isEmpty(url) && url.startsWith("nx://sponsors")) {
            return !ApplicationSettings.isFeatureEnabled("sponsorship");
        }

        return !TextUtils.isEmpty(url) && url.startsWith("nx://travelData") &&
                !ApplicationSettings.isFeatureEnabled("travel_data");
    }
}
