/*
 * Reports progress of a map download or unpacking step, both as a notification through
 * NotificationHelper and as a local broadcast carrying the progress, title and map oid. The mode
 * picks between the downloading and unpacking text. Once an error or completion is reported, the
 * helper is cleared so any later callback is ignored.
 */
package com.pelnenix.bearing.client.eventguide.helper;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.net.ILongRunningProcessDelegate;

/** 
 * Delegate class for updating notifications regarding the download
 * and unpacking process for maps
 */
public class MapDownloadNotificationDelegate implements ILongRunningProcessDelegate
{
	private static final String TAG = MapDownloadNotificationDelegate.class.getSimpleName();
	
    public enum DownloadInflate { DOWNLOAD, INFLATE };
	
	String _mapName;
	String oid;
	int _downloadsTotal;
	int _numberDownloading;
	DownloadInflate _mode;
	NotificationHelper _helper;

	/**
	 * Progress sent in the previous broadcast, used to keep the reported value from dropping below
	 * it.
	 */
	private int lastPercent;

    
	public MapDownloadNotificationDelegate(Map map, int downloadsTotal, int numberDownloading, DownloadInflate mode, NotificationHelper helper)
	{
		_mapName = map.getName();
		oid = map.getOid();
		_downloadsTotal = downloadsTotal;
		_numberDownloading = numberDownloading;
		_mode = mode;
		_helper = helper;
	}
	
	protected String makeNotificationText()
	{
		return getModeString();
	}

	protected String getModeString()
	{
		String str;

		// Any mode other than DOWNLOAD, including null, uses the unpacking text.
		if(_mode == DownloadInflate.DOWNLOAD)
		{
			str = ApplicationDelegate.getContext().getString(R.string.downloading_x, _mapName);
		}
		else
		{
			str = ApplicationDelegate.getContext().getString(R.string.unpacking_x, _mapName);
		}

		return str;
	}

	@Override
	public void processDidUpdateToPercentComplete(int percentComplete) 
	{
		if (_helper == null) { return; }
		_helper.showMapNotification(percentComplete, 100, makeNotificationText());
		// Broadcasts happen only while the helper is set, so none are sent after completion or an
		// error.
		broadcastProgress(getModeString(), percentComplete);
	}

	@Override
	public void processDidError(String message, Exception causedBy)
	{
		if (_helper == null) { return; }
		// The bar is shown full with the error text.
		_helper.showMapNotification(100, 100, R.string.error_processing_x, _mapName);
		_helper = null;
	}

	@Override
	public void processDidComplete(Object returnValue) 
	{
		if (_helper == null) { return; }

		_helper.showMapNotification(100, 100, makeNotificationText());
		_helper = null;
	}

	public void broadcastProgress(String title, int percent) {
		Intent intent = new Intent("com.pelnenix.MAP_PROGRESS");
		// Sends the larger of the previous and current percent. For example, 40 then 35 broadcasts
		// 40, but lastPercent becomes 35, so a following 30 broadcasts 35.
		intent.putExtra("progress", Math.max(lastPercent, percent));
		intent.putExtra("title", title);
		intent.putExtra("oid", oid);
		
		LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
		
		lastPercent = percent;
	}
}
