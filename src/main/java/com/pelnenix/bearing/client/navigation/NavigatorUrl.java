package com.pelnenix.bearing.client.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.PdfViewerActivity;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * Utilities class for URLs (mostly, the parsing of the query parameters)
 */
public class NavigatorUrl {

    private static final String TAG = NavigatorUrl.class.getSimpleName();

    /** Menu items whose url counts clicks (ClickGameController) */
    public static final String CLICK_SCHEME = "nx://click";
    /** Menu items whose url opens a screen configured on the server (a custom list) */
    public static final String CONFIGURABLE_SCREEN_SCHEME = "nx://customList";
    /** The navigation context of a click counted from the menu */
    public static final String SOURCE_MENU_CLICK = "menu";

    /**
     * Constructs a {@link Uri} for the detail view based on a table name and object oid.
     *
     * @param tableName The table name
     * @param oid       The object oid
     * @return The {@link Uri} or an empty string if the meta data or object for the table name and oid could not be found.
     */
    public static String detailUrlWithTableNameAndOid(final String tableName, final String oid) {
        // If table name or oid is empty, we have nothing to search for so return an empty string directly here.
        if (android.text.TextUtils.isEmpty(tableName) || android.text.TextUtils.isEmpty(oid)) {
            return "";
        }
        // Find class metadata for tablename.  If we do not have any metadata class for the table name, we cannot
        // do much merely with table name and oid so returning an empty string here
        EntityMetadata entityMetadata = new EntityMetadata();
        // An unknown table name yields "" rather than null, like the other failure cases here.
        final Class<? extends SyncObject> entityClass = entityMetadata.getModelClassForTableName(tableName);
        if (entityClass == null) {
            return "";
        }

        // The object must exist locally. Otherwise the detail URL would point at nothing, so "" is
        // returned instead.
        Object object = SyncObject.findFirstByOid(entityClass, oid);
        // Check that the object indeed exists.
        if (object == null) {
            return "";
        }

        CompassUriBuilder compassUriBuilder = new CompassUriBuilder();
        compassUriBuilder.encodedPath("nx://detail");
        compassUriBuilder.appendQueryParameter("tableName", tableName);
        compassUriBuilder.appendQueryParameter("oid", oid);
        return compassUriBuilder.toString();
    }

    /**
     * This method returns a detail url for map, with locationOids as queryParam
     *
     * @param mapOid   The oid of the map, may be null
     * @param locOids  The location oids to include; only those found in the database are used
     * @return The detail url, or null if neither the map nor any of the locations could be found
     */
    public static String detailMapUrlWithTableNameAndOid(final String mapOid, final String... locOids) {
        if (locOids == null && mapOid == null) {
            return null;
        }

        // check if locOids exist in db as "location"
        StringBuilder concatLocOid = new StringBuilder();
        // A null varargs array is treated as empty. Calling with no location arguments passes an
        // empty array, not null.
        for (String locoid : locOids != null ? locOids : new String[0]) {
            Location location;
            location = Location.findFirstByOid(Location.class, locoid);
            // Location oids missing from the database are silently dropped. For example,
            // {"a","b","c"} with "b" missing gives "a,c".
            if (location != null) {
                if (concatLocOid.length() > 0) {
                    concatLocOid.append(",");
                }
                concatLocOid.append(locoid);
            }
        }
        if (concatLocOid.length() == 0 && mapOid == null) {
            return null;
        }

        // check if map oid exist
        if (mapOid != null) {
            Map map;
            map = Map.findFirstByOid(Map.class, mapOid);
            // An unknown map oid rejects the whole URL, even when some locations were found.
            if (map == null)
                return null;
        }

        Uri.Builder compassUriBuilder = Uri.parse("nx://detail").buildUpon();
        compassUriBuilder.appendQueryParameter("tableName", "maps");
        if (mapOid != null)
            compassUriBuilder.appendQueryParameter("oid", mapOid);
        // This is appended even when empty, so a map-only URL carries "locationOids=" with no
        // value.
        compassUriBuilder.appendQueryParameter("locationOids", concatLocOid.toString());
        return compassUriBuilder.toString();
    }


    /**
     * Extracts a map of key/value pairs contained in the query params portion of a URL string.
     *
     * @param urlString The URL string.
     * @return A Hashtable with the extracted query parameters.  The key in the Hashtable is the name of the query parameter.
     */
    public static Hashtable<String, String> parseQueryParameters(final String urlString) {
        // The result is never null. Empty input or a URL without a query gives an empty table.
        final Hashtable<String, String> queryParameters = new Hashtable<>();

        if (TextUtils.isEmpty(urlString)) {
            return queryParameters;
        }

        // The encoded form keeps percent escapes, so splitting on '&' and '=' happens before
        // decoding. An encoded "%26" or "%3D" inside a value does not split it.
        final String query = Uri.parse(urlString.trim()).getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            return queryParameters;
        }

        String[] params = null;
        final UrlQuerySanitizer.ValueSanitizer valueSanitizer = UrlQuerySanitizer.getUrlAndSpaceLegal();

        try {
            params = query.split("&");
            for (String param : params) {
                // A parameter without '=' (for example "flag") or ending in '=' (for example
                // "flag=") yields a one-element array and is stored with the value "".
                final String[] keyValue = param.split("=");
                final String key;
                String value = "";
                try {
                    // URLDecoder also turns '+' into a space, for both keys and values.
                    key = URLDecoder.decode(keyValue[0], "UTF-8");
                    if (keyValue.length > 1) {
                        value = URLDecoder.decode(keyValue[1], "UTF-8");
                    }
                } catch (IllegalArgumentException e) {
                    // A malformed percent escape drops only this pair. The remaining parameters
                    // are still parsed.
                    continue;
                }

                // The Uri.getQueryParameter function invokes a URL ValueSanitizer to help pre-process the value of the query parameter.
                // I can't use it from here because I can't easily extract the query parameters that I want since the value sanitizer
                // requires a Uri instance.  So, I'm doing the equivalent to the value sanitizer in order to process the value
                value = valueSanitizer.sanitize(value);

                // If a key repeats, the later occurrence overwrites the earlier one, so "a=1&a=2"
                // stores a=2.
                queryParameters.put(key, value);
            }
        } catch (UnsupportedEncodingException e) {
            CCLogger.error(TAG, "parseQueryParameters",
                    String.format("Error parsing urlString.  urlString =%s,", urlString), e);
        }

        return queryParameters;
    }

    /**
     * Translate schedule related url.
     *
     * @param input url String.
     * @return translated url String if possible; otherwise, input itself.
     */
    public static String interceptScheduleRelatedUrl(final String input) {
        // Only the authority is replaced, by "activities". The path and existing query are kept,
        // and a "tab" parameter carrying the resource id of the schedule tab is added.
        return NavigationType.isSameAuthorityUrl(input, "nx://mySchedule")
                ? Uri.parse(input).buildUpon().authority("activities")
                        .appendQueryParameter("tab", String.valueOf(R.id.my_schedule_tab))
                        .toString() : input;
    }

    /**
     * Strip the specified query parameter from the URL.
     *
     * @param inputURL - The URL from which to strip the parameter.
     * @param query    - The name of the query parameter key.
     * @return Returns the URL less the specified parameter.
     */
    public static String strip(final String inputURL, final String query) {

        // Remove the key and value from the query param string first (plus the & after it as well)
        String outputURL = inputURL.replaceAll("\\?" + query + "=[^&]*&", "\\?");

        // Check if the query parameter was the last in the list of parameters, in which case there wouldn't be a trailing '&' to remove
        outputURL = outputURL.replaceAll("\\?" + query + "=[^&]*", "");

        // Remove the key and value from the query param string
        outputURL = outputURL.replaceAll("&" + query + "=[^&]*&", "&");

        // Remove the key and value from the query param string if it's the last param, and therefore no ending '&'
        outputURL = outputURL.replaceAll("&" + query + "=[^&]*", "");

        // Applying the four patterns in this order matters. Example: strip("a?x=1&y=2", "x") gives
        // "a?y=2" from the first pattern. strip("a?y=2&x=1", "x") gives "a?y=2" from the last
        // pattern. strip("a?x=1", "x") gives "a" from the second pattern.
        return outputURL;
    }

    //region open pdf

    /**
     * Opens a PDF, either by launching an intent to open it or opening it in the PDF viewer activity.
     * this call involves main thread interaction, please ensure you call it on main thread
     *
     * @param theAsset          The {@link Asset} to open.
     * @param theContext        The context of the calling Activity/Fragment
     */
    public void openPdfAsset(final Asset theAsset, final Context theContext) {
        // With a null asset or context this silently does nothing.
        if (theAsset != null && theContext != null) {
            //to be called from main thread
            PdfOpenManager pdfOpenManager = new PdfOpenManager(theAsset) {
                @Override
                public void onAssetReady(@NonNull String filePath) {
                    NavigatorUrl.this.onAssetReady(filePath, theAsset.getAssetUrl(), theContext, theAsset.getName());
                }

                @Override
                public void onAssetNotPDF() {
                    // Non-PDF assets are handed to whatever app views their URL, using the asset
                    // URL rather than any local file.
                    launchURLIntent(theContext, theAsset.getAssetUrl());
                }
            };
            pdfOpenManager.open(theContext);
        }
    }

    /**
     * process if asset is ready
     *
     * @param filePath     pdf path
     * @param url          pdf url
     * @param theContext   context to carry UI
     * @param assetPdfName pdf name if fileName downloaded is not correct
     */
    public void onAssetReady(@NonNull String filePath, @NonNull String url, Context theContext, String assetPdfName) {
        Uri pdfDownloadUri = null;
        File file = new File(filePath);
        Intent intent = new Intent(theContext, PdfViewerActivity.class);
        intent.putExtra("pdfName", assetPdfName);
        intent.putExtra("pdfWebviewUrl", url);
        // A local file must be exposed through FileProvider. The authority string must match a
        // provider declared in the manifest, or getUriForFile throws IllegalArgumentException.
        if (file.exists()) {
            pdfDownloadUri =
                    FileProvider.getUriForFile(theContext,
                            "com.pelnenix.appEtm9gEc744.file.provider",
                            file);
        } else {
            try {
                // A path that is not an existing file is read as an intent URI, and only its data
                // URI is kept.
                Intent pdfLaunchIntent = Intent.parseUri(filePath, Intent.URI_INTENT_SCHEME);
                pdfDownloadUri = pdfLaunchIntent.getData();
            } catch (final URISyntaxException e) {
                CCLogger.warn(TAG, "openPdfUrl",
                        String.format("Error launching online PDF. urlString =%s, theContext = %s. Error message = %s",
                                filePath, theContext, e.getLocalizedMessage()));
            }
        }
        // This may be null when the file is missing and the path could not be parsed. The viewer
        // is still launched with the web URL.
        intent.putExtra("pdfDownload", pdfDownloadUri);
        theContext.startActivity(intent);

    }

    public void launchURLIntent(final Context theContext, final String urlToLaunch) {
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLaunch));
        //In case of deeplinking from outside of the link, with no apps tasks running, it will initate a new task
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        launchPDFIntent(theContext, viewIntent);
    }

    private void launchPDFIntent(final Context theContext, final Intent intent) {
        try {
            theContext.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            // there is no app to handle the intent, suggest a few pdf app on market
            CCLogger.warn(TAG, "openPdfUrl",
                    String.format("Error launching PDF file. theContext = %s. Error message = %s",
                            theContext, e.getLocalizedMessage()));

            // Building and showing this dialog needs a context that can host a window, normally an
            // Activity.
            final AlertDialog.Builder builder = new AlertDialog.Builder(theContext);
            builder.setTitle(R.string.universal_no_pdf_viewer_alert_title);
            builder.setMessage(R.string.universal_no_pdf_viewer_alert_message);

            // open app store yes
            builder.setPositiveButton(R.string.universal_ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://search?q=pdf&c=apps"));
                    try {
                        // If no store app can handle the search either, the failure is only logged
                        // and the user sees nothing more.
                        theContext.startActivity(marketIntent);
                    } catch (final ActivityNotFoundException ex) {
                        CCLogger.warn(TAG, "error suggest an pdf app on market due to market not installed");
                    }
                }
            });

            // cancel
            builder.setNegativeButton(R.string.universal_cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }
    //endregion

}
