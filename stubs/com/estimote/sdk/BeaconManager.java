// Stand-in for com.estimote.sdk.BeaconManager (Estimote SDK 0.x, not served here). The real manager binds to
// Estimote's scanning service; this one has no radio: connect reports the service ready (on the main looper),
// monitoring and ranging are accepted, and a beacon is seen only when the start or a test reports one, as the
// device's radio would (seen(...)): each manager monitoring a region that the beacon matches is told it entered.
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BeaconManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<BeaconManager> managers = Collections.synchronizedList(new ArrayList<BeaconManager>());
    private final List<Region> monitored = new ArrayList<>();
    private ServiceReadyCallback pendingReadyCallback;
    private MonitoringListener monitoringListener;

    public BeaconManager(Context context) {
        managers.add(this);
    }

    /** The device's radio sees a beacon: the managers monitoring a region that it matches are told, on the main looper. */
    public static void seen(final Beacon beacon) {
        for (final BeaconManager manager : new ArrayList<>(managers)) {
            for (final Region region : new ArrayList<>(manager.monitored)) {
                if (region.matches(beacon) && manager.monitoringListener != null) {
                    manager.handler.post(() -> manager.monitoringListener.onEnteredRegion(region, Collections.singletonList(beacon)));
                }
            }
        }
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
        managers.remove(this);
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public void setRangingListener(RangingListener listener) {
    }

    public void setErrorListener(ErrorListener listener) {
    }

    public void startMonitoring(Region region) throws RemoteException {
        monitored.add(region);
    }

    public void stopMonitoring(Region region) throws RemoteException {
        monitored.remove(region);
    }

    public void startRanging(Region region) throws RemoteException {
    }

    public void stopRanging(Region region) throws RemoteException {
    }
}
