/*
 * Routes process lifecycle events to the nested observer. ON_START calls onAppEnterForeground and
 * ON_STOP calls onAppEnterBackground; all other events, and the on-any pass, do nothing. When a
 * logger is given, each call runs only if approveCall accepts that method name with call type 1.
 */
package com.pelnenix.bearing.client;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ApplicationDelegate_CCProcessLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final ApplicationDelegate.CCProcessLifecycleObserver mReceiver;

    ApplicationDelegate_CCProcessLifecycleObserver_LifecycleAdapter(ApplicationDelegate.CCProcessLifecycleObserver receiver) {
        this.mReceiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The observer has no on-any handlers, so this pass returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With no logger the call always runs; with one, a refused approval skips it.
            if (!hasLogger || logger.approveCall("onAppEnterForeground", 1)) {
                this.mReceiver.onAppEnterForeground();
                return;
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onAppEnterBackground", 1)) {
                this.mReceiver.onAppEnterBackground();
            }
        }
    }
}
