package com.pelnenix.bearing.client.eventdirectory.controller;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;

/**
 * Asks the user once whether the app may send push notifications, and registers or unregisters the
 * device accordingly; then (or at once, when the user already answered) runs the callback.
 */
public class PushCheckerDialog
{
    private final Activity activity;
    private Runnable callback;

    public PushCheckerDialog( Activity activity )
    {
        this.activity = activity;
    }

    /**
     * @param callback run once the user answered, or at once when the user answered before
     */
    public void setCallback( Runnable callback )
    {
        this.callback = callback;
    }

    public void checkForPush()
    {
        if ( NotificationSyncHelper.hasRegisteredForPush() )
        {
            if ( NotificationSyncHelper.isPushEnabled() )
            {
                NotificationSyncHelper.enablePushNotifications( true );
            }
            runCallback();
            return;
        }
        if ( activity.isFinishing() )
        {
            return;
        }
        new AlertDialog.Builder( activity )
                .setTitle( R.string.push_notifications_prompt_title )
                .setMessage( R.string.push_notifications_prompt_message )
                .setCancelable( false )
                .setPositiveButton( R.string.push_notifications_prompt_allow, ( dialog, which ) -> answer( true ) )
                .setNegativeButton( R.string.push_notifications_prompt_deny, ( dialog, which ) -> answer( false ) )
                .show();
    }

    private void answer( boolean enabled )
    {
        NotificationSyncHelper.enablePushNotifications( enabled );
        if ( enabled )
        {
            NotificationSyncHelper.registerForEventNotifications();
        }
        runCallback();
    }

    private void runCallback()
    {
        if ( callback != null )
        {
            callback.run();
        }
    }
}
