/*
 * Shows one tray notification for each push message that has a non-empty "message" value, with the
 * app name as title and the message as its text, expanded in big-text style. Tapping it broadcasts
 * the whole push bundle to the receiver as the extra "extraPushNotification". The notification
 * cancels itself when tapped.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.notifications.NotificationManagerWrapper;

/**
 * Shows a received push notification in the system tray; tapping it hands the push data to
 * {@link PushNotificationSelectedReceiver}.
 */
public class ShowPushNotificationAsync extends AsyncTask<Bundle, Void, Void>
{
    @Override
    protected Void doInBackground( Bundle... bundles )
    {
        // The task must be executed with at least one bundle; only the first is used.
        Bundle pushData = bundles[0];
        String message = pushData.getString( "message" );
        if ( TextUtils.isEmpty( message ) )
        {
            // A push without a message shows nothing.
            return null;
        }
        Context context = ApplicationDelegate.getContext();
        // The millisecond clock, cast to int, is both the notification id and the pending intent's
        // request code, so pushes posted in different milliseconds neither replace each other nor
        // share one pending intent and its extras.
        int notificationId = (int) System.currentTimeMillis();

        Intent selected = new Intent( context, PushNotificationSelectedReceiver.class );
        selected.putExtra( "extraPushNotification", pushData );
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Android 12 and later require every pending intent to declare its mutability, and
        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getBroadcast( context, notificationId, selected, flags );

        NotificationManagerWrapper.ExtendedNotificationBuilder builder =
                new NotificationManagerWrapper.ExtendedNotificationBuilder( context, "com.pelnenix.channel.OtherNotifications" );
        builder.setSmallIcon( R.drawable.ic_stat_notify_pelnenix )
                .setContentTitle( context.getString( R.string.app_name ) )
                .setContentText( message )
                .setStyle( new NotificationCompat.BigTextStyle().bigText( message ) )
                .setContentIntent( contentIntent )
                .setAutoCancel( true );

        NotificationManagerWrapper.showNotification( notificationId, context, builder );
        return null;
    }
}
