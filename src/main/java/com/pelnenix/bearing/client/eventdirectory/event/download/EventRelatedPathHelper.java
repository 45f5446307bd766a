package com.pelnenix.bearing.client.eventdirectory.event.download;

import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access the paths of all event related assets and files.
 */
public class EventRelatedPathHelper {
    private static final String TAG = EventRelatedPathHelper.class.getSimpleName();

    /**
     * Get the path of temporary output for event asset archive
     *
     * @param eventOid event oid
     * @return absolute path string
     */
    public static String getAssetArchiveTempPath(String eventOid) {
        return String.format("%s%s-assets.zip", FileManager.getTempAbsolutePath(), eventOid);
    }

    /**
     * get the path of temporary output for all event theme asset archive
     *
     * @param eventOid event oid
     * @return absolute path string
     */
    public static String getAllEventThemesArchiveTempPath(final String eventOid) {
        return String.format("%s%s-all-event-themes.zip", FileManager.getTempAbsolutePath(), eventOid);
    }

    /**
     * get the path of temporary output for all icon pack asset archive
     *
     * @param eventOid event oid
     * @return absolute path string
     */
    public static String getAllIconPacksArchiveTempPath(final String eventOid) {
        return String.format("%s%s-all-icon-packs.zip", FileManager.getTempAbsolutePath(), eventOid);
    }

    /**
     * Get the path of temporary output for event database archive
     *
     * @param eventOid event oid
     * @return absolute path string
     */
    public static String getDatabaseArchiveTempPath(String eventOid) {
        return String.format("%s%s.zip", FileManager.getTempAbsolutePath(), eventOid);
    }

    /**
     * Path for the event asset zip file while it's being downloaded.
     *
     * @param eventOid event oid
     * @return zipped path with -download postfix
     */
    public static String getAssetArchiveTempPathWhileDownloading(String eventOid) {
        return getAssetArchiveTempPath(eventOid) + "-download";
    }

    /**
     * Path for the event all theme asset zip file while it's being downloaded.
     *
     * @param eventOid event oid
     * @return zipped path with -download postfix
     */
    public static String getAllEventThemesArchiveTempPathWhileDownloading(String eventOid) {
        return getAllEventThemesArchiveTempPath(eventOid) + "-download";
    }

    /**
     * Path for the event all icon pack asset zip file while it's being downloaded.
     *
     * @param eventOid event oid
     * @return zipped path with -download postfix
     */
    public static String getAllIconPacksArchiveTempPathWhileDownloading(String eventOid) {
        return getAllIconPacksArchiveTempPath(eventOid) + "-download";
    }

    /**
     * Path for the event database zip file while it's being downloaded.
     *
     * @param eventOid event oid
     * @return zipped path with -download postfix
     */
    public static String getDatabaseArchiveTempPathWhileDownloading(String eventOid) {
        return getDatabaseArchiveTempPath(eventOid) + "-download";
    }

    /**
     * Return the local absolute path for all event theme assets path
     *
     * @param eventJson event json object
     * @return local absolute path of all event theme assets or NULL if the event does not contain one
     */
    public static String getAllEventThemesAbsolutePath(final JSONObject eventJson) {
        String allEventThemesAbsolutePath = getAllEventThemesDownloadUrl(eventJson);
        if (allEventThemesAbsolutePath == null) {
            return null;
        }
        int begIndex = allEventThemesAbsolutePath.indexOf("theme-assets_crowdc");
        int endIndex = allEventThemesAbsolutePath.indexOf(BucketUtil.getServerAssetPostfix());
        if (begIndex < 0 || endIndex < 0) {
            return null;
        }
        String packagePath = allEventThemesAbsolutePath.substring(begIndex, endIndex);
        return FileManager.getAppAbsoluteStoragePath() + "/assets/" + BucketUtil.getResourceBucketDir() + "/" + packagePath;
    }

    /**
     * Return the local absolute path for all icon pack assets path
     *
     * @param eventJson event json object
     * @return local absolute path of all icon pack assets or NULL if the event does not contain one
     */
    public static String getAllIconPacksAbsolutePath(final JSONObject eventJson) {
        String allIconPacksAbsolutePath = getAllIconPacksDownloadUrl(eventJson);
        if (allIconPacksAbsolutePath == null) {
            return null;
        }
        int begIndex = allIconPacksAbsolutePath.indexOf("theme-assets_crowdc");
        int endIndex = allIconPacksAbsolutePath.indexOf(BucketUtil.getServerAssetPostfix());
        if (begIndex < 0 || endIndex < 0) {
            return null;
        }
        String packagePath = allIconPacksAbsolutePath.substring(begIndex, endIndex);
        return FileManager.getAppAbsoluteStoragePath() + "/assets/" + BucketUtil.getResourceBucketDir() + "/" + packagePath;
    }

    /**
     * Return the JSONObject of the event asset_packages
     *
     * @param eventJson event json object
     * @return event asset package
     */
    private static JSONObject getAssetPackages(final JSONObject eventJson) {
        JSONObject assetPackages;
        try {
            assetPackages = new JSONObject(eventJson.optString("asset_packages"));
        } catch (JSONException exc) {
            CCLogger.error(TAG, "getAssetPackages", "failed to parse to JSONObject", exc);
            assetPackages = null;
        }
        return assetPackages;
    }

    /**
     * Return the URL for all event theme assets
     *
     * @param eventJson event json object
     * @return path of all event theme assets or NULL if it does not exist
     */
    public static String getAllEventThemesDownloadUrl(final JSONObject eventJson) {
        final JSONObject assetPackages = getAssetPackages(eventJson);
        String allEventThemesDownloadUrl = null;
        if (assetPackages == null) {
            return null;
        }
        try {
            JSONObject osType = assetPackages.getJSONObject(BucketUtil.getServerAssetPostfix());
            if (!osType.isNull("all_event_themes_graphics_url")) {
                allEventThemesDownloadUrl = osType.getString("all_event_themes_graphics_url");
            }
        } catch (JSONException exc) {
            // if there is no such value in event, just return null
        }
        return allEventThemesDownloadUrl;
    }

    /**
     * Return the URL for all icon pack assets
     *
     * @param eventJson event json object
     * @return path of all icon pack asset or NULL if it does not exist
     */
    public static String getAllIconPacksDownloadUrl(final JSONObject eventJson) {
        final JSONObject assetPackages = getAssetPackages(eventJson);
        String allIconPacksDownloadUrl = null;
        if (assetPackages == null) {
            return null;
        }
        try {
            JSONObject osType = assetPackages.getJSONObject(BucketUtil.getServerAssetPostfix());
            if (!osType.isNull("all_icon_packs_graphics_url")) {
                allIconPacksDownloadUrl = osType.optString("all_icon_packs_graphics_url");
            }
        } catch (JSONException exc) {
            // if there is no such value in event, just return null
        }
        return allIconPacksDownloadUrl;
    }

    /**
     * Get the asset archive download url
     *
     * @param eventJson event JSON object
     * @return archive download url
     */
    public static String getAssetDownloadUrl(final JSONObject eventJson) {
        final JSONObject assetPackages = getAssetPackages(eventJson);
        String assetDownloadUrl = null;
        if (assetPackages == null) {
            return null;
        }
        try {
            JSONObject osType = assetPackages.getJSONObject(BucketUtil.getServerAssetPostfix());
            if (!osType.isNull("url")) {
                assetDownloadUrl = osType.getString("url");
            }
        } catch (JSONException e) {
            // if there is no such value in event, just return null
        }
        return assetDownloadUrl;
    }

    /**
     * Path of asset directory for a particular event
     *
     * @param eventOid event oid
     * @return folder containing all assets for the eventDirectory
     */
    public static String getEventFolder(final String eventOid) {
		String eventFolderPath = FileManager.getAssetAbsolutePath() + "events/" + eventOid;
		return eventFolderPath;
    }

    /**
     * Path for database archive bundled in apk
     *
     * @param eventOid event oid
     * @return path for database archive bundled in apk
     */
    public static String getBundledDatabase(final String eventOid) {
        return String.format("%s/%s.zip","databases", eventOid);
    }

    /**
     * Path for asset archive bundled in apk
     *
     * @param eventOid event oid
     * @return path for asset archive bundled in apk
     */
    public static String getBundledAssets(final String eventOid) {
        return String.format("events/%s/%s-assets-%s.zip", eventOid, eventOid, BucketUtil.getServerAssetPostfix());
    }

    /**
     * Path of destination sqlite directory
     *
     * @param eventOid event oid
     * @return path of destination sqlite directory
     */
    public static String getDatabaseDestinationFolder(final String eventOid) {
        return DatabaseHelper.getEventDBDirForOid(eventOid);
    }

    /**
     * Name of destination sqlitedb file
     *
     * @param eventOid event oid
     * @return file name
     */
    public static String getDatabaseDestinationFilename(final String eventOid) {
        return eventOid + ".sqlite3";
    }

}
