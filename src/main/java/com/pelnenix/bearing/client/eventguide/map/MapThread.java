/*
 * Downloads image map archives for the active event and unpacks them into tile folders, on a
 * low-priority background thread. run builds the work list: the single map when one is set, or
 * else each image map from the manager that has no local tiles. For each map it removes old tile
 * folders, downloads the archive to a temporary path, copies it to the archive path, unzips it and
 * broadcasts MAP_READY or MAP_FAILED with the map's oid. When the thread ends, it posts a message
 * to the manager's handler, with 1 for a finished run and 2 for a cancelled one. cancel and
 * shutdown set a shared flag, which run checks between steps.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.helper.MapDownloadNotificationDelegate;
import com.pelnenix.bearing.client.eventguide.helper.NotificationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.net.LargeFileDownloader;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background thread that downloads image map archives and unpacks them
 * into the map tile directory of the active event.
 */

class MapThread extends Thread
{
    private static final String TAG = MapThread.class.getSimpleName();

    /**
     * Set by shutdown from another thread and read by run between steps; notifyFinished also uses
     * it to choose the message code.
     */
    final AtomicBoolean isCancelled = new AtomicBoolean();

    private final Handler handler;
    /**
     * Copy-on-write, so isUpdating on another thread can call contains while run clears and
     * refills the list.
     */
    private final List<Map> mapsToDownload = new CopyOnWriteArrayList<Map>();
    private Map singleMap;

    private MapInflateManager mapInflateManager;
    private NotificationHelper notificationHelper;
    private LargeFileDownloader largeFileDownloader;
    /**
     * Stays null if no event is active when the thread is built; every path helper below receives
     * it.
     */
    private String eventOid;

    public MapThread(MapInflateManager manager, Context context, Handler handler)
    {
        mapInflateManager = manager;
        notificationHelper = new NotificationHelper(context);
        this.handler = handler;

        Event activeEvent = ActiveEventHelper.getActiveEvent(context);
        if (activeEvent != null)
            eventOid = activeEvent.getOid();
    }

    protected ILongRunningProcessDelegate getMapNotificationDelegate(Map map, MapDownloadNotificationDelegate.DownloadInflate downloadInflate)
    {
        // Builds a new delegate on each call, and every delegate shares the one
        // notificationHelper.
        return new MapDownloadNotificationDelegate(map, 1, 4, downloadInflate, notificationHelper);
    }

    /**
     * Deletes each subfolder whose name, read as epoch millis, is not after the map's tile folder
     * name; a non-numeric name also counts as not newer. With folders "1000" and "2000" and tile
     * folder "2000", both are deleted, because equal times are not "after". Returns true if
     * anything was deleted.
     */
    protected boolean cleanOldMaps(Map aMap)
    {
        boolean foundChange = false;

        if (aMap != null && aMap.getFullTileBaseDir(eventOid) != null)
        {
            File mapDownloadDir = new File(aMap.getParentDirForMap(eventOid));
            boolean needsCleanup = mapInflateManager.mapsNeedCleanup(aMap, mapDownloadDir);

            if (needsCleanup)
            {
                for (String aFolderName : mapDownloadDir.list())
                {
                    File aDirectory = new File(mapDownloadDir.getAbsolutePath(), aFolderName);

                    if (aDirectory.isDirectory())
                    {
                        if (!mapInflateManager.folderIsNewer(aDirectory.getName(), aMap))
                        {
                            FileManager.getInstance().deleteDirectory(aDirectory);
                            foundChange = true;
                        }
                    }
                }
            }
        }

        return foundChange;
    }

    protected String downloadMap(Map aMap)
    {
        if (null == aMap)
            return null;

        // download into the temporary download location
        String fileDestPath = MapPathUtil.fullTempDownloadLocation(aMap, eventOid);
        // Kept in a field so that onCancelled, called from another thread, can stop the running
        // download.
        largeFileDownloader = getLargeFileDownloader(aMap.getTilePackageUrl(), fileDestPath);
        largeFileDownloader.setDelegate(getMapNotificationDelegate(aMap, MapDownloadNotificationDelegate.DownloadInflate.DOWNLOAD));
        // Returns the path of the downloaded file, or null on failure; run treats null as nothing
        // to copy.
        return largeFileDownloader.downloadFile();
    }

    public List<Map> getMapsToDownload()
    {
        return mapsToDownload;
    }

    LargeFileDownloader getLargeFileDownloader(String url, String destinationPath)
    {
        return new LargeFileDownloader(url, destinationPath);
    }

    protected boolean unpackMap(Map aMap)
    {
        if (null == aMap)
            return false;

        // the location of the downloaded map archive
        String archiveLoc = MapPathUtil.fullArchiveDownloadLocation(aMap, eventOid);
        String destLoc = aMap.getFullTileBaseDir(eventOid);
        // A non-null return from the unzip means success; progress goes to an INFLATE notification
        // delegate.
        String locationCopy = FileManager.getInstance().unzipZipArchiveFromPathToPath(archiveLoc, destLoc, true, getMapNotificationDelegate(aMap, MapDownloadNotificationDelegate.DownloadInflate.INFLATE));

        boolean result = (locationCopy != null);
        if (!result)
            CCLogger.error(TAG, String.format("unpackMap: failed to unpack map %s", aMap.getName()));

        // The archive is deleted even when unpacking fails, so the next run downloads it again.
        File file = new File(archiveLoc);
        if (file.exists())
            file.delete();

        return result;
    }

    @Override
    public void run()
    {
        super.run();
        // The name and priority are set inside run, so they apply only after the thread has
        // started.
        setName(this.getClass().getSimpleName());
        setPriority(Thread.MIN_PRIORITY);

        if (null == singleMap)
        {
            final List<Map> allImageMaps = mapInflateManager.getAllImageMaps(eventOid);
            if (allImageMaps == null) {return;}

            mapsToDownload.clear();

            for (final Map map : allImageMaps)
                if (!ImageMapHelper.tilesExistLocallyForMap(map, eventOid))
                    mapsToDownload.add(map);
        }
        else
        {
            mapsToDownload.clear();
            mapsToDownload.add(singleMap);
        }

        // With nothing to do, or with a cancel before any work, the run ends at once with code 1
        // or 2.
        if (mapsToDownload.isEmpty() || isCancelled.get())
        {
            notifyFinished();
            return;
        }

        for (Map map : mapsToDownload)
        {
            if (map == null) {continue;}

            if (isCancelled.get())
            {
                notifyFinished();
                return;
            }

            // Old tile folders are removed before the download, so only the new archive's folder
            // remains.
            cleanOldMaps(map);

            boolean result = false;
            String archiveLoc = null;

            // Download the archive only if the file is not already on disk
            if (!FilesystemUtil.fileExists(MapPathUtil.fullArchiveDownloadLocation(map, eventOid)))
            {
                archiveLoc = downloadMap(map);
                if (archiveLoc != null)
                {
                    File downloadFile = new File(archiveLoc);
                    try
                    {
                        // The temporary file is deleted only when bytes were copied; if the copy
                        // fails, it stays on disk and the map goes on to the existence check
                        // below.
                        long bytesCopied = FileManager.copy(downloadFile, new File(MapPathUtil.fullArchiveDownloadLocation(map, eventOid)));
                        //If any bytes were copied, delete the temporary download file.
                        if(bytesCopied > 0)
                            downloadFile.delete();
                    }
                    catch (IOException ioe)
                    {
                        CCLogger.warn(TAG, "unpackMap:doInBackground", "Map not copied to download location - " + ioe.getMessage());
                    }
                }

                if (isCancelled.get())
                {
                    notifyFinished();
                    return;
                }
            }

            // With no archive at the final path, result stays false and a MAP_FAILED broadcast is
            // sent.
            if (FilesystemUtil.fileExists(MapPathUtil.fullArchiveDownloadLocation(map, eventOid)))
                result = unpackMap(map);

            Intent intent;
            if (result)
            {
                // Notify the application the map is ready
                intent = new Intent("com.pelnenix.MAP_READY");
            }
            else
            {
                // Notify the application the map failed
                intent = new Intent("com.pelnenix.MAP_FAILED");
            }
            intent.putExtra("oid", map.getOid());
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
        }

        // The notification is dismissed only after every map in the list has been handled.
        NotificationHelper.dismissMapNotification();
        notifyFinished();
    }

    protected void notifyFinished()
    {
        // The manager's handler drops its task reference on either code, so a new MapThread can be
        // started later.
        Message msg = Message.obtain();
        if (!isCancelled.get())
        {
            msg.obj = 1;
        }
        else
        {
            msg.obj = 2;
            // onCancelled also runs here when cancel has already called it, so the notification
            // dismissal and the downloader stop happen again.
            onCancelled();
        }

        handler.sendMessage(msg);
    }

    protected void onCancelled()
    {
        CCLogger.warn(TAG, "onCancelled: Map task will be canceled!");
        NotificationHelper.dismissMapNotification();
        LargeFileDownloader largeFileDownloader = this.largeFileDownloader;
        if (largeFileDownloader != null)
            largeFileDownloader.stop();
    }

    public void shutdown()
    {
        isCancelled.set(true);
        // The flag lets run stop at its next check; the interrupt is posted on the handler 60
        // seconds later.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                interrupt();
            }
        }, TimeUnit.SECONDS.toMillis(60));
    }

    public void cancel()
    {
        // A thread that has not started, or has finished, is left alone, so no flag is set and no
        // interrupt is scheduled.
        if (!isAlive()) {return;}

        onCancelled();
        shutdown();
    }
}
