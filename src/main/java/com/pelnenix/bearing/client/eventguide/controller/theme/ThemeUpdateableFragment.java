/*
 * Base fragment that, while started, listens on the app-wide local broadcast manager for the
 * theme-updated action and passes each such broadcast to the subclass's updateTheme. The receiver
 * is registered in onStart and unregistered in onStop, so updates arrive only while the fragment
 * is started.
 */
package com.pelnenix.bearing.client.eventguide.controller.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

public abstract class ThemeUpdateableFragment extends Fragment  implements TraceFieldInterface {

    public Trace _nr_trace;

    /**
     * A new receiver is created on each onStart, and onStop unregisters the current one, so each
     * start and stop pair adds and removes one instance.
     */
    private BroadcastReceiver       receiver;

    @Override
    public void onStart() {
        super.onStart();

        initThemeUpdatedBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Null only when onStop runs before any onStart.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
        }
    }

    /**
     * Runs on the main thread, where the local broadcast manager delivers broadcasts.
     */
    protected abstract void updateTheme();

    private void initThemeUpdatedBroadcastReceiver() {

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again even though the filter already admits only this
                // action.
                if ("com.pelnenix.themeUpdated".equals(intent.getAction())) {
                    updateTheme();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.themeUpdated");

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        if(localBroadcastManager != null) {
            localBroadcastManager.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {}
    }
}
