package com.pelnenix.bearing.client.eventguide.map;

import com.pelnenix.bearing.client.model.Map;

import java.io.File;

/**
 * Where a map's tile archive is downloaded: first to a temporary file, then kept next to the map's tiles until unpacked
 */
class MapPathUtil {

    /**
     * @return the file the archive downloads into (a partial download resumes from it)
     */
    static String fullTempDownloadLocation(Map map, String eventOid) {
        String path = fullArchiveDownloadLocation(map, eventOid) + ".download";
        File folder = new File(path).getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        return path;
    }

    /**
     * @return the downloaded archive of the map's current tiles
     */
    static String fullArchiveDownloadLocation(Map map, String eventOid) {
        return map.getParentDirForMap(eventOid) + "/" + map.getTileFolderName() + ".zip";
    }
}
