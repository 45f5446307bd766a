/*
 * Replaces an event's local database with a full copy downloaded as a zip archive, run as a
 * Runnable. bigSyncEvent checks that the event exists locally, downloads the zip into the app
 * cache directory and unzips it under the event's database name. copyDatabaseForBigSync then moves
 * the result into place, reloads the database and migrates it. Progress reaches the callback as
 * steps 2, 3 and 4, success as step 0 with the result list, and any failure as step 5. Cache files
 * whose path contains the event oid are deleted at the end, on success or failure.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DataMigrationManager;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.net.LargeFileDownloader;
import com.pelnenix.util.StringUtility;

import java.io.File;
import java.util.ArrayList;

public class EventBigsyncTask extends EventMigrationTask implements Runnable{
	/**
	 * Reported as the task type in every callback from this task.
	 */
	final int taskType = 2;
	final String databaseUrl;
	final EventDownloadCallback callback;
	final boolean isUserInitiated;
	
	
	public EventBigsyncTask(String eventOid, String databaseUrl, EventDownloadCallback callback, boolean isUserInitiated)
	{
		super(eventOid);
		this.databaseUrl = databaseUrl;
		this.callback = callback;
		this.isUserInitiated = isUserInitiated;
	}
	
	
	@Override
	public void run() 
	{
		bigSyncEvent();
	}
	
	
	private void bigSyncEvent()
	{
  		Event event = (Event) SyncObject.findFirstByOid(Event.class, eventOid);
	    if (event == null)
  		{
  			sendDownloadFailedMessageAndCleanupTempFolder(null);
  			return;
  		}
  		
  		if (callback != null)
  		{
  			callback.onDownloadProgressUpdate(taskType, 2, eventOid);
  		}
   		
	    // The zip name embeds the oid so cleanupTempFolder can find and delete it.
	    String largeFileName = "db-" + eventOid + ".zip";
	    File largeFile = new File(ApplicationDelegate.getContext().getCacheDir(), largeFileName);
	    LargeFileDownloader downloader = new LargeFileDownloader(databaseUrl, largeFile.getAbsolutePath());
	    String filePath = downloader.downloadFile();
	    if (TextUtils.isEmpty(filePath))
  		{
	    	sendDownloadFailedMessageAndCleanupTempFolder(null);
  			return;
  		}

  		if (callback != null)
  		{
  			callback.onDownloadProgressUpdate(taskType, 3, eventOid);
  		}

  		String zippedTargetFilePath = FileManager.getInstance().unzipZipArchiveFromPathToPathWithTargetFilename(largeFile.getAbsolutePath(), ApplicationDelegate.getContext().getCacheDir().getAbsolutePath(), StorageManager.getEventDBName(eventOid));
  		if (TextUtils.isEmpty(zippedTargetFilePath))
  		{
  			sendDownloadFailedMessageAndCleanupTempFolder(null);
  			return;
  		}
 		
  		if (callback != null)
  		{
  			callback.onDownloadProgressUpdate(taskType, 4, eventOid);
  		}

  		if(copyDatabaseForBigSync(zippedTargetFilePath))
  		{
  			// Temporary files are removed only after the database has been moved and migrated.
  			cleanupTempFolder();
  	 		ArrayList<String> result = new ArrayList<String>();
  			result.add("activities");
  	 		if (callback != null)
  	 		{
  	 			callback.onDownloadCompleted(taskType, 0, eventOid, result, isUserInitiated);
  	 		}
  		}
  		else
  		{
  			sendDownloadFailedMessageAndCleanupTempFolder(null);
  		}
	}
	
	
	protected boolean copyDatabaseForBigSync(String zippedTargetFilePath)
	{
		if(zippedTargetFilePath == null)
		{
			return false;
		}
		
		// User data for the event context is saved before the file is replaced and restored after
		// migration, whether or not the copy succeeded.
		DataMigrationManager.getInstance().saveUserData(DBContext.DBContextType.EVENT);
		
		// The unzip result is appended to the cache directory path to locate the extracted file.
		String sourceFilePath = StringUtility.stringByAddingPathComponent(ApplicationDelegate.getContext().getCacheDir().getAbsolutePath(), zippedTargetFilePath);
		boolean overwritten = FileManager.getInstance().moveFileSafely(sourceFilePath, DatabaseHelper.getEventDBFullPathForOid(eventOid));
	    
	    boolean succeeded = false;
	    
	    // The database is reloaded before migration so migrateEvent works on the new file.
	    StorageManager.getInstance().forceReloadDatabase(new com.pelnenix.bearing.client.util.db.DBContext.EventDb(eventOid));
	    EventDatabaseMigrationUtility.MigrationStatus status = migrateEvent(eventOid);
	    // Success needs both the move and a SUCCESS migration status.
	    if ((status == EventDatabaseMigrationUtility.MigrationStatus.SUCCESS) && overwritten)
	    {
	    	succeeded = true;
	    }
	    
	    DataMigrationManager.getInstance().restoreUserData();
	    
	    // This in-process broadcast with the oid is sent on failure too.
	    Intent didMigrateToNewVersionIntent = new Intent("com.pelnenix.didMigrateDb");
	    didMigrateToNewVersionIntent.putExtra("oid", eventOid);
	    LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(didMigrateToNewVersionIntent);
	    
	    return succeeded;
	}
	
	
	private void sendDownloadFailedMessageAndCleanupTempFolder(Exception e)
	{
		if (callback != null)
  		{
  			// The exception passed is null at every call site in this class.
  			callback.onDownloadFailed(taskType, 5, eventOid, e, isUserInitiated);
  		}
  		cleanupTempFolder();
	}
	
	
	protected void cleanupTempFolder()
	{
		File cacheDir = ApplicationDelegate.getContext().getCacheDir();
		
		if ((cacheDir == null) || (!cacheDir.exists()))
		{
			return;
		}
		
		if (eventOid == null)
		{
			return;
		}
		File[] cceFiles = cacheDir.listFiles();
		
		for(File file : cceFiles)
		{
			// Matching is a substring test on the full path, so any cache file whose path contains
			// the oid is deleted.
			if(file.getAbsolutePath().contains(eventOid))
			{
				file.delete();
			}
		}
	}
}
