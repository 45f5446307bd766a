/*
 * Wraps a runtime permission request: subclasses must supply the action to run once permission is
 * granted. A partial grant goes down the denial path by default. Denial shows a short toast whose
 * text lists the permission-group labels of every requested permission. Labels are looked up
 * through the package manager each time a denial is shown.
 */
package com.pelnenix.bearing.client.util.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.util.CCLogger;

import java.util.Map;

public abstract class PermissionDelegate {
    private static final String TAG = PermissionDelegate.class.getSimpleName();

    private Context context;
    private String[] permissions;

    public PermissionDelegate(Context context, String permission) {
        this(context, new String[]{permission});
    }

    public PermissionDelegate(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public abstract void onPermissionGranted();

    /**
     * The default ignores grantResults and treats any partial grant as a full denial. Override
     * this to act on the permissions that were granted.
     */
    public void onPermissionPartialGranted(Map<String, Integer> grantResults) {
        onPermissionDenied();
    }

    public void onPermissionDenied() {
        StringBuilder s = new StringBuilder();
        // A null or empty array leaves the list empty, so the toast still shows with no names
        // filled in.
        if (permissions != null && permissions.length > 0) {
            s.append(getPermissionName(permissions[0]));
            for (int i = 1; i < permissions.length; i++) {
                s.append(", ").append(getPermissionName(permissions[i]));
            }
        }
        Toast.makeText(
                context,
                String.format(
                        context.getString(R.string.universal_permission_denial),
                        s.toString()
                ),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Resolves the permission to its group and returns that group's label. The label comes back
     * empty when a lookup fails.
     */
    private String getPermissionName(String permission) {
        String permissionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            PermissionGroupInfo permissionGroupInfo = pm.getPermissionGroupInfo(permissionInfo.group, PackageManager.GET_META_DATA);
            permissionName = permissionGroupInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            CCLogger.error(TAG, e.getMessage());
        }
        return permissionName;
    }
}
