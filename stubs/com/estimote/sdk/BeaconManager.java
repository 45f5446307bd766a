// Stand-in for com.estimote.sdk.BeaconManager (Estimote SDK 0.x, not served here). The real manager binds to
// Estimote's scanning service; this one has no radio: connect reports the service ready (on the main looper),
// monitoring and ranging are accepted, and no beacon is ever seen, so no listener is ever called.
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.List;

public class BeaconManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ServiceReadyCallback pendingReadyCallback;

    public BeaconManager(Context context) {
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ErrorListener {
        void onError(Integer errorId);
    }

    public void connect(ServiceReadyCallback callback) {
        pendingReadyCallback = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ServiceReadyCallback ready = pendingReadyCallback;
                pendingReadyCallback = null;
                if (ready != null) {
                    ready.onServiceReady();
                }
            }
        });
    }

    public void disconnect() {
        pendingReadyCallback = null;
    }

    public void setMonitoringListener(MonitoringListener listener) {
    }

    public void setRangingListener(RangingListener listener) {
    }

    public void setErrorListener(ErrorListener listener) {
    }

    public void startMonitoring(Region region) throws RemoteException {
    }

    public void stopMonitoring(Region region) throws RemoteException {
    }

    public void startRanging(Region region) throws RemoteException {
    }

    public void stopRanging(Region region) throws RemoteException {
    }
}
