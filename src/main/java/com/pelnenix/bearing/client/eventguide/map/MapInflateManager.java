package com.pelnenix.bearing.client.eventguide.map;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ISuccessFailure;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DBContext;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapInflateManager implements CCMapConstants
{
    private static final String TAG = MapInflateManager.class.getSimpleName();

    private static MapInflateManager instance;

    protected MapThread task;
    WeakReference<Context> contextRef;
    WeakReference<ISuccessFailure> delegateRef;

    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg == null) {return;}

            // The map task finished, release it
            if (1 == (Integer)msg.obj)
            {
                CCLogger.verbose(TAG, "handleMessage: ", "map finished");
                task = null;
            }
            else if (2 == (Integer)msg.obj)
            {
                // something went wrong, clear and reset
                CCLogger.verbose(TAG, "handleMessage: ", "map failed");
                task = null;
            }
        }
    };

    // Content observers should not self notify.
    private final ContentObserver contentObserver = new MapContentObserver(handler);

    private class MapContentObserver extends ContentObserver
    {
        public MapContentObserver(Handler handler)
        {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            updateMaps();
        }

        @Override
        public boolean deliverSelfNotifications()
        {
            return false;
        }
    }

    private MapInflateManager() { /* private constructor */ }


    public static MapInflateManager getInstance() { return getInstance(null); }

    public static MapInflateManager getInstance(Context context)
    {
        if (null == instance)
            instance = new MapInflateManager();

        instance.setContext(context);
        return instance;
    }

    Context getContext() { return contextRef == null ? null : contextRef.get(); }

    public void setContext(Context context)
    {
        if (getContext() != null && getContext() != context)
            unregisterContentObserver();

        contextRef = new WeakReference<Context>(context);
        registerContentObserver();
    }

    protected void setDelegate(ISuccessFailure delegate){delegateRef = new WeakReference<ISuccessFailure>(delegate);}

    //region Map Unpack Task

    protected MapThread getTask()
    {
        if (null == task)
            task = new MapThread(this,getContext(), handler);
        return task;
    }

    public void updateMaps()
    {
        if (Event.getSelectedEvent() == null)
            return;

        List<Map> allMaps = SyncObject.allObjectsOfClass(Map.class);
        if (allMaps.isEmpty())
            return;

        List<Map> mapsToRefresh = new ArrayList<Map>();
        Event activeEvent = ActiveEventHelper.getActiveEvent(getContext());
        if (activeEvent != null)
        {
            String eventOID = activeEvent.getOid();
            for (Map map : allMaps)
            {
                // if it is a geo map or if it has some files, then there is no need to reload it
                if (Map.MapType.GEO == map.getType() || ImageMapHelper.tilesExistLocallyForMap(map, eventOID))
                    continue;

                // otherwise, flag the map to be re-downloaded
                mapsToRefresh.add(map);
            }

            if (mapsToRefresh.size() > 0)
            {
                PreferencesHelper.setBooleanPreferenceForEvent(activeEvent.getOid(), PreferencesHelper.MAPS_READY, false);
                loadMaps();
            }
        }
    }

    private void registerContentObserver()
    {
        Event event = Event.getSelectedEvent();
        if (event == null)
        {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer - no event selected");
            return;
        }

        if (getContext() == null) {return;}

        Uri uri = EventContentProvider.buildEntityUri(event, "maps").build();
        if (uri != null && !TextUtils.isEmpty(uri.toString()))
        {
            try
            {
                getContext().getContentResolver().registerContentObserver(uri, true, contentObserver);
            }
            catch (IllegalArgumentException e)
            {
                CCLogger.error(TAG, "registerContentObserver", "Unable to register content observer.", e);
            }
        }
        else
        {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer - uri = " + uri);
        }
    }

    private void unregisterContentObserver()
    {
        if (getContext() == null) {return;}
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }

    public boolean isWorking() { return (null != task); }

    public void startMapUnpack()
    {
        if (!isWorking())
            loadMaps();
        else
            CCLogger.warn(TAG, "startMapUnpack already working");
    }

    public void loadSingleMap(Map map, ISuccessFailure delegate)
    {
        if (map == null) {return;}

        setDelegate(delegate);

        if (task != null && !isUpdating(map))
        {
            // Make sure not to be in the middle of unpacking a different map.
            CCLogger.warn(TAG,"loadSingleMap: interrupting running map task.");
            task.cancel();
            task = null;
        }

        loadMaps();
    }

    private void loadMaps()
    {
        if (task == null)
        {
            task = getTask();
            task.start();
        }
    }

    public boolean isUpdating(Map map)
    {
        final MapThread task = this.task;
        if ( task == null) {return false;}
        final List<Map> mapsToDownload = task.getMapsToDownload();
        return (mapsToDownload != null && mapsToDownload.contains(map));
    }

    //endregion

    //region Helper Methods

    /**
     * Get the list of all {@link Map} objects of the given event whose type is
     * {@link com.pelnenix.bearing.client.model.Map.MapType#IMAGE}, as stored in the local database.
     *
     * @return List of all image {@link Map} objects
     */
    protected List<Map> getAllImageMaps(String mapEventOid)
    {
        String sqlQuery = String.format("%s = ?", "map_type");
        return SyncObject.findByCriteria(false, Map.class,
                new DBContext.EventDb(mapEventOid), sqlQuery, new String[]{Map.MapType.IMAGE.toString()}, null, null);
    }

    /**
     * There is a chance that there are more folders then specified.  In this case the app folder needs cleanup
     * so these files aren't orphaned and continuously taking up space.
     *
     * @param aMap {@link Map} object whose tile folder name is compared against other directories
     * @param aDirectory the parent directory of the map's tile folders
     * @return true if the directory holds more than one entry or an entry other than the map's tile folder
     */
    protected boolean mapsNeedCleanup(Map aMap, File aDirectory)
    {
        String[] directories = aDirectory.list();

        if (directories == null)
            return false;

        if (directories.length > 1)
            return true;
        else if (directories.length == 1)
            return !aMap.getTileFolderName().equals(directories[0]);

        return false;
    }

    protected boolean folderIsNewer(String testFolder, Map compareMap)
    {
        Date testDate;
        try
        {
            testDate = new Date(Long.valueOf(testFolder));
        }
        catch (NumberFormatException nfe)
        {
            CCLogger.error(TAG, "folderIsNewer", String.format("Error [testFolder=%s, compareMap=%s]. Error message = %s",
                    testFolder, compareMap.getTileFolderName(), nfe.getLocalizedMessage()), nfe);
            return false;
        }
        Date compareDate = new Date(Long.valueOf(compareMap.getTileFolderName()));
        return testDate.after(compareDate);
    }

    public void stop()
    {
        if (!isWorking()) { return; }
        if (task.isAlive()) {task.cancel();}
        task = null;
    }

    //endregion Helper Methods
}
