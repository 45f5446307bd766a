package com.pelnenix.bearing.client.util.permissions;

/**
 * A screen that owns a {@link PermissionManager}, through which its fragments and dialogs ask for
 * runtime permissions.
 */
public interface ManagedPermissionActivity {

    PermissionManager getPermissionManager();
}
