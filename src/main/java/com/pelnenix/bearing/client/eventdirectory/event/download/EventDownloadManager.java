/*
 * Acts as the single coordinator for event downloads and as the callback its tasks report to.
 * executeTask routes request type 3 to executePrepareEvent, which marks the event queued in
 * EventCache, records its EventDownloadTask in mDownloaderMap and runs it on a single-thread
 * executor. Type 4 starts a big sync on a fresh thread that is not tracked in the map. Pause and
 * cancel stop a tracked task and update its cache state. The callback methods drop finished tasks
 * from the map and forward each notification to the registered listeners in order.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.text.TextUtils;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventdirectory.event.cache.EventCache;
import com.pelnenix.exception.DownloadException;
import com.pelnenix.util.analytics.TrackedActionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDownloadManager implements EventDownloadCallback
{
    private static EventDownloadManager instance;
    /**
     * Listeners receive every forwarded notification; for a big sync they are called on that
     * sync's thread.
     */
    ArrayList<EventDownloadCallback> callbacks = new ArrayList<EventDownloadCallback>();

    //Maps an event oid to the current running task of downloading that event.
    protected Map<String, EventDownloadTask> mDownloaderMap = new LinkedHashMap<String, EventDownloadTask>();

    private ExecutorService mExecutorService;

    private EventDownloadManager()
    {
        // A single worker means queued prepare tasks run one after another.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    public static EventDownloadManager getInstance()
    {
        if(instance == null)
        {
            synchronized (EventDownloadManager.class)
            {
                instance = new EventDownloadManager();
            }
        }

        return instance;
    }

	public void executeTask(EventDownloadRequest eventDownloadRequest)
    {
        int taskType = eventDownloadRequest.getTaskType();
        // Other task types are ignored.
        switch(taskType) {
            case 3:
                executePrepareEvent(eventDownloadRequest);
                break;
            case 4:
                executeBisSyncTask(eventDownloadRequest.getEventOid(), eventDownloadRequest.getDatabaseUrl(), eventDownloadRequest.isUserInitiated());
                break;
        }
    }

    public void executePrepareEvent(EventDownloadRequest eventDownloadRequest)
    {
        String eventOid = eventDownloadRequest.getEventOid();

        // Logged on every call, even when the oid is already downloading and nothing else happens.
        AnalyticsEngine.logEventDirectoryMetrics(null, TrackedActionType.EVENT_DOWNLOADED, eventOid);

        // A second request for an oid already in the map is dropped.
        if(!mDownloaderMap.containsKey(eventOid))
        {
            JSONObject eventJSON = eventDownloadRequest.getEventJSON();
            if(eventJSON == null)
            {
                eventJSON = new JSONObject();
                try
                {
                    eventJSON.put("oid", eventOid);
                    eventJSON.put("flag", "queued");
                }
                catch (JSONException e)
                {}
            }

            //Mark the event as queued in the cache before starting its download
            EventCache.getInstance().addEventToCache(eventJSON, "queued");
            EventDownloadTask eventDownloadTask = new EventDownloadTask(eventDownloadRequest, this);

            // Tracked before execution so pause and cancel can reach the task.
            mDownloaderMap.put(eventOid, eventDownloadTask);
            executeEventDownloadTask(eventDownloadTask);
        }
    }

	protected void executeEventDownloadTask(EventDownloadTask eventDownloadTask)
	{
		 mExecutorService.execute(eventDownloadTask);
	}

	//Runs the big sync on its own thread
	public void executeBisSyncTask(String eventOid, String databaseUrl, boolean isUserInitiated)
	{
		new Thread(new EventBigsyncTask(eventOid, databaseUrl, this, isUserInitiated)).start();
	}
	
	
	public void addCallback(EventDownloadCallback callback)
	{
		// Duplicates by equals are skipped, so a listener is notified once per event.
		if(!callbacks.contains(callback))
		{
			callbacks.add(callback);
		}
	}
	
	
	public void removeCallback(EventDownloadCallback callback)
	{
		callbacks.remove(callback);				
	}

	 /**
     * Pauses the download queue of the eventOid.
     * @param eventOid
     */
	 public void pauseDownload(String eventOid)
	 {
	    if(mDownloaderMap.containsKey(eventOid))
	    {
	        EventDownloadTask eventDownloadTask = mDownloaderMap.get(eventOid);
	        if(eventDownloadTask != null)
	        {
	            eventDownloadTask.pause();
	        }
	        // The task leaves the map, so a later prepare request for this oid starts a new task.
	        mDownloaderMap.remove(eventOid);
	    }

	    // The cached entry is marked paused only if it exists; nothing is added otherwise.
	    JSONObject eventJSON = EventCache.getInstance().getCachedEvent(eventOid);
	    if(eventJSON != null)
	    {
	        EventCache.getInstance().addEventToCache(eventJSON, "pausedDownload");
	    }
	 }

	 /**
	  * Cancels the download queue of the eventOid.
	  * @param eventOid
	  */
	 public void cancelDownload(String eventOid)
	 {
	     if(mDownloaderMap.containsKey(eventOid))
	     {
	         EventDownloadTask eventDownloadTask = mDownloaderMap.get(eventOid);
	         if(eventDownloadTask != null)
	         {
	             eventDownloadTask.cancel();
	         }
	         mDownloaderMap.remove(eventOid);
	     }

	     // Cancel removes the cache entry entirely, unlike pause.
	     EventCache.getInstance().removeEventFromCache(eventOid);
	 }


	public void pauseAllDownloads()
	{
	    Collection<EventDownloadTask> downloads = mDownloaderMap.values();
	    for(EventDownloadTask task : downloads)
	    {
	        if(task != null)
	        {
	            task.pause();
	        }

	        if(!TextUtils.isEmpty(task.eventOid))
	        {
	            String eventOid = task.eventOid;
	            JSONObject eventJSON = EventCache.getInstance().getCachedEvent(eventOid);
	            if(eventJSON != null)
	            {
	                EventCache.getInstance().addEventToCache(eventJSON, "pausedDownload");
	            }
	        }
	    }

	    // After pausing, no task stays tracked.
	    mDownloaderMap.clear();
	}

    @Override
    public void onDownloadProgressUpdate(int taskType, int currentStep, String eventOid)
    {
        for (int i = 0 ; i < callbacks.size() ; i++)
        {
            callbacks.get(i).onDownloadProgressUpdate(taskType, currentStep, eventOid);
        }
    }

    @Override
    public void onDownloadCompleted(int taskType, int currentStep, String eventOid, ArrayList<String> syncResults, boolean isUserInitiated)
    {
        // Removed before listeners run, so a listener may queue the same oid again at once.
        mDownloaderMap.remove(eventOid);

        for (int i = 0 ; i < callbacks.size() ; i++)
        {
            callbacks.get(i).onDownloadCompleted(taskType, currentStep, eventOid, syncResults, isUserInitiated);
        }
    }

    @Override
    public void onDownloadFailed(int taskType, int currentStep, String eventOid, Exception e, boolean isUserInitiated)
    {
        mDownloaderMap.remove(eventOid);
        // A DownloadException from one task pauses every other tracked task and marks it paused
        // before listeners hear of the failure.
        if(e instanceof DownloadException)
        {
            pauseAllDownloads();
        }

        for (int i = 0 ; i < callbacks.size() ; i++)
        {
            callbacks.get(i).onDownloadFailed(taskType, currentStep, eventOid, e, isUserInitiated);
        }
    }
}
