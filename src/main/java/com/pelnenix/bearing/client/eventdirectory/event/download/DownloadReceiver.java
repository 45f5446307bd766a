/*
 * Turns download broadcasts into calls on a delegate. Action names have the form
 * com.pelnenix.<downloadType>.DownloadStart, and likewise DownloadUpdate, DownloadComplete and
 * DownloadError. Senders can build them with the static overloads, while the instance methods use
 * this receiver's type. A caller registers the receiver with getIntentFilter, and onReceive reads
 * the intent's extras, parses the event JSON and picks the delegate method by action.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelnenix.exception.EventDownloadException;
import com.pelnenix.util.CCLogger;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadReceiver extends BroadcastReceiver {

    public interface DownloadReceiverDelegate {
        void onDownloadStart(JSONObject downloadEvent) throws JSONException;
        void onDownloadUpdate(JSONObject downloadEvent, int progress) throws JSONException;
        void onDownloadComplete(JSONObject downloadEvent);
        void onDownloadError(Exception e);
    }

    /**
     * Held weakly so the receiver does not keep its delegate alive; once the delegate is
     * collected, incoming broadcasts are dropped.
     */
    private WeakReference<DownloadReceiverDelegate> _delegate;
    private String _downloadType;
    /**
     * Actions put into the filter; setIntentActionFilters can replace them, but onReceive still
     * dispatches only on this receiver's own four action names.
     */
    private String[] _intentFilters;

    public DownloadReceiver (DownloadReceiverDelegate delegate, String downloadType){
        _delegate = new WeakReference<DownloadReceiverDelegate>(delegate);
        _downloadType = downloadType;
        _intentFilters = new String[]{
                getStartAction(),
                getCompleteAction(),
                getUpdateAction(),
                getErrorAction()
        };
    }

    public void setIntentActionFilters(String... intentFilters) {
        _intentFilters = intentFilters;
    }

    protected DownloadReceiverDelegate getDelegate() {
        return (_delegate == null) ? null : _delegate.get();
    }

    public String getStartAction(){
        return (_downloadType != null) ? "com.pelnenix." + _downloadType + ".DownloadStart" : "com.pelnenix..DownloadStart";
    }

    public String getUpdateAction(){
        return (_downloadType != null) ? "com.pelnenix." + _downloadType + ".DownloadUpdate" : "com.pelnenix..DownloadStart";
    }

    public String getCompleteAction(){
        return (_downloadType != null) ? "com.pelnenix." + _downloadType + ".DownloadComplete" : "com.pelnenix..DownloadStart";
    }

    public String getErrorAction(){
        return (_downloadType != null) ? "com.pelnenix." + _downloadType + ".DownloadError" : "com.pelnenix..DownloadError";
    }

    public IntentFilter getIntentFilter(){
        IntentFilter filter = new IntentFilter();
        for (String s : _intentFilters)
        {
            filter.addAction(s);
        }
        return filter;
    }

    /**
     * Example: type "event" gives com.pelnenix.event.DownloadStart, the same string the instance
     * method builds for a receiver of that type.
     */
    static public String getStartAction(String downloadType) {
        return "com.pelnenix." + downloadType + ".DownloadStart";
    }

    static public String getUpdateAction(String downloadType) {
        return "com.pelnenix." + downloadType + ".DownloadUpdate";
    }

    static public String getCompleteAction(String downloadType) {
        return "com.pelnenix." + downloadType + ".DownloadComplete";
    }

    static public String getErrorAction(String downloadType) {
        return "com.pelnenix." + downloadType + ".DownloadError";
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        DownloadReceiverDelegate downloadDelegate = getDelegate();
        // Nothing happens without a live delegate and an extras bundle.
        if (downloadDelegate == null || intent == null || intent.getExtras() == null) return;

        // Bundle.getInt yields 0 when no progress extra is present.
        int progress = intent.getExtras().getInt("progress");

        String downloadEventString = intent.getExtras().getString("downloadJSONObject");
        JSONObject downloadEvent = null;
        try {
            if (downloadEventString != null) downloadEvent = new JSONObject(downloadEventString);
            if (intent.getAction() != null){
                // With event JSON present, each of the four actions maps to its delegate method;
                // an error here reports a new EventDownloadException rather than any exception
                // sent in the extras.
                if (downloadEvent != null) {
                    if (intent.getAction().contentEquals(getStartAction())){
                        downloadDelegate.onDownloadStart(downloadEvent);
                    } else if (intent.getAction().contentEquals(getCompleteAction())){
                        if (downloadDelegate != null) downloadDelegate.onDownloadComplete(downloadEvent);
                    } else if (intent.getAction().contentEquals(getUpdateAction())){
                        downloadDelegate.onDownloadUpdate(downloadEvent, progress);
                    } else if (intent.getAction().contentEquals(getErrorAction())){
                        Exception downloadException = new EventDownloadException();
                        downloadDelegate.onDownloadError(downloadException);
                    }
                } else if (intent.getAction().contentEquals(getErrorAction())){
                    Exception downloadException = (intent.getExtras().get("exception") instanceof Exception)
                            ? (Exception) intent.getExtras().get("exception") : null;
                    downloadDelegate.onDownloadError(downloadException);
                }
                else {
                    CCLogger.warn("DownloadReceiver:onReceive not implemented for action type " + intent.getAction());
                }
            }
        } catch (JSONException e){
            CCLogger.error("DownloadReceiver:onReceive failed to parse JSON event " + e.getMessage());
        }
    }
}
