package com.pelnenix.bearing.client.util.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelnenix.bearing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions on behalf of an activity and reports the answer to the
 * {@link PermissionDelegate} registered under the request code. The activity forwards
 * {@code onRequestPermissionsResult} to {@link #onRequestPermissionsResult(int, String[], int[])}.
 */
public class PermissionManager {

    private final Activity activity;
    private final SparseArray<PermissionDelegate> delegates = new SparseArray<>();

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void requestPermission(int requestCode, String permission, PermissionDelegate delegate) {
        requestPermissions(requestCode, new String[]{permission}, delegate, null);
    }

    /**
     * Requests the permissions not granted yet. When all are granted already the delegate is told at once.
     *
     * @param rationale shown first, if not empty, when the system says the user should be told why
     */
    public void requestPermissions(final int requestCode, String[] permissions, PermissionDelegate delegate,
                                   String rationale) {
        final List<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }

        if (missing.isEmpty()) {
            if (delegate != null) {
                delegate.onPermissionGranted();
            }
            return;
        }

        delegates.put(requestCode, delegate);
        final String[] toRequest = missing.toArray(new String[0]);
        if (showRationale && !TextUtils.isEmpty(rationale)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.universal_ok,
                            (dialog, which) -> ActivityCompat.requestPermissions(activity, toRequest, requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, toRequest, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionDelegate delegate = delegates.get(requestCode);
        if (delegate == null) {
            return;
        }
        delegates.remove(requestCode);

        Map<String, Integer> results = new HashMap<>();
        int granted = 0;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted++;
            }
        }

        if (permissions.length > 0 && granted == permissions.length) {
            delegate.onPermissionGranted();
        } else if (granted > 0) {
            delegate.onPermissionPartialGranted(results);
        } else {
            delegate.onPermissionDenied();
        }
    }
}
