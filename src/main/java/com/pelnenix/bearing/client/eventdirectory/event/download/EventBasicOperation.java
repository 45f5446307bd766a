package com.pelnenix.bearing.client.eventdirectory.event.download;

import java.io.File;

/**
 * Base of the operations on one event's files (download, migration, big sync, removal).
 */
public class EventBasicOperation {

    protected final String eventOid;

    public EventBasicOperation(String eventOid) {
        this.eventOid = eventOid;
    }

    /**
     * Deletes the event's archives from the temp folder, finished or still being downloaded.
     */
    protected void cleanupTempDirectory() {
        String[] archives = {
                EventRelatedPathHelper.getAssetArchiveTempPath(eventOid),
                EventRelatedPathHelper.getAllEventThemesArchiveTempPath(eventOid),
                EventRelatedPathHelper.getAllIconPacksArchiveTempPath(eventOid),
                EventRelatedPathHelper.getDatabaseArchiveTempPath(eventOid),
                EventRelatedPathHelper.getAssetArchiveTempPathWhileDownloading(eventOid),
                EventRelatedPathHelper.getAllEventThemesArchiveTempPathWhileDownloading(eventOid),
                EventRelatedPathHelper.getAllIconPacksArchiveTempPathWhileDownloading(eventOid),
                EventRelatedPathHelper.getDatabaseArchiveTempPathWhileDownloading(eventOid)
        };
        for (String archive : archives) {
            File file = new File(archive);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
