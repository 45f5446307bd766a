/*
 * Keeps a progress bar in step with one download, picked out by an oid, by listening for local
 * broadcasts. When the view is inflated from layout XML, the two styleable attributes supply the
 * download type and the oid; setOid can replace the oid later. Attaching to a window registers a
 * receiver that is created once and then reused, and detaching unregisters that same receiver. The
 * receiver calls back into this view, which changes its progress only when the broadcast's oid
 * equals its own.
 */
package com.pelnenix.bearing.client.eventdirectory.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.event.download.DownloadReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadProgressBar extends ProgressBar implements DownloadReceiver.DownloadReceiverDelegate {
    private String downloadType;
    private String oid;

    private static final String TAG = DownloadProgressBar.class.getSimpleName();
    private DownloadReceiver receiver;

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * This constructor skips init, so the download type and oid stay null; with a null oid, every
     * progress callback is ignored until setOid is called.
     */
    public DownloadProgressBar(Context context) {
        super(context);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressBar);

            // Attribute indices within R.styleable.DownloadProgressBar
            this.downloadType = typedArray.getString(0);
            this.oid = typedArray.getString(1);

            // The TypedArray has to be recycled after its values have been read.
            typedArray.recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering works only because getDownloadReceiver returns the same cached instance
        // that was registered on attach.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(getDownloadReceiver());
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(getDownloadReceiver(), getDownloadReceiver().getIntentFilter());
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOid() {
        return this.oid;
    }

    /**
     * The download type is read only when the receiver is first built, so changing it afterwards
     * has no effect; the filter listens for the update action only.
     */
    protected DownloadReceiver getDownloadReceiver() {
        if (receiver == null) {
            receiver = new DownloadReceiver(this, this.downloadType);
            receiver.setIntentActionFilters(receiver.getUpdateAction());
        }

        return receiver;
    }

    @Override
    public void onDownloadStart(JSONObject json) throws JSONException {
        // A missing "oid" key makes getString throw JSONException, which propagates to the caller.
        if (this.oid != null && this.oid.equals(json.getString("oid"))) {
            // optInt yields 0 when "progress" is absent, so such a start event resets the bar to
            // empty.
            this.setProgress(json.optInt("progress"));
        }
    }

    @Override
    public void onDownloadUpdate(JSONObject json, int progress) throws JSONException {
        if (this.oid != null && this.oid.equals(json.getString("oid"))) {
            this.setProgress(progress);
        }
    }

    /**
     * Completion and errors leave the bar at its last progress value.
     */
    @Override
    public void onDownloadComplete(JSONObject json) {

    }

    @Override
    public void onDownloadError(Exception error) {

    }
}
