package com.pelnenix.arch.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;

/**
 * View model which also keeps track of a ContentObserver and a broadcast receiver.
 * @param <D> Data model stored in the view model
 */
public class ObservedViewModel<D> extends ViewModel<D> {

    public static final String TAG = ObservedViewModel.class.getSimpleName();

    private Uri observedUri;

    protected ContentObserver contentObserver;
    protected BroadcastReceiver broadcastReceiver;
    protected boolean enableReloadWhenContentChanged = false;
    protected boolean contentChanged = false;

    public ObservedViewModel() {
        super();
    }

    public void setObservedUri(Uri uri) {
        this.observedUri = uri;
        registerBroadcastReceiverAndContentObserver();
    }

    public void setEnableReloadWhenContentChanged(boolean enable) {
        enableReloadWhenContentChanged = enable;
    }

    /**
     * Register the content observer and broadcast receiver specified to do common initialization
     * work necessary to listen to changes in data
     */
    private void registerBroadcastReceiverAndContentObserver() {

        if(observedUri != null && !TextUtils.isEmpty(observedUri.toString())) {
            try {
                ApplicationDelegate.getContext().getContentResolver().registerContentObserver(observedUri, false, getContentObserver());
            } catch ( IllegalArgumentException exception )
            {
                // The observed Uri is not accepted by the content resolver
                final String message = String.format( "Invalid Uri(%s) used for observer", observedUri );
                CCLogger.error( TAG, "registerBroadcastReceiverAndContentObserver", message, exception );
            }
        }

        final IntentFilter intentFilter = getBroadcastIntentFilter();
        if (intentFilter != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(getBroadcastReceiver(), intentFilter);
        }
    }

    private ContentObserver getContentObserver() {
        if (contentObserver == null) {
            contentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    onContentChanged();
                }
            };
        }
        return contentObserver;
    }

    private BroadcastReceiver getBroadcastReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceived(context, intent);
                }
            };
        }
        return broadcastReceiver;
    }

    /**
     * Unregister any {@link ContentObserver}s and {@link BroadcastReceiver}s specified in {@link #registerBroadcastReceiverAndContentObserver()}
     */
    private void unregisterBroadcastReceiverAndContentObserver() {
        if (contentObserver != null) {
            ApplicationDelegate.getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    protected void onContentChanged() {
        contentChanged = true;
    }

    protected IntentFilter getBroadcastIntentFilter() {
        return null;
    }

    protected void onBroadcastReceived(Context context, Intent intent) {}

    /**
     * This method will be called when this ViewModel is no longer used and will be destroyed.
     * <p>
     * It is useful when ViewModel observes some data and you need to clear this subscription to
     * prevent a leak of this ViewModel.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        unregisterBroadcastReceiverAndContentObserver();
        contentChanged = false;
    }
}
