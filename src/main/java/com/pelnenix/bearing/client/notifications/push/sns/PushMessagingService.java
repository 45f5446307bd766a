package com.pelnenix.bearing.client.notifications.push.sns;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnenix.bearing.client.notifications.push.EventPushSubscription;
import com.pelnenix.bearing.client.notifications.push.PushNotificationManager;

import java.util.Map;

/**
 * Receives what Firebase Cloud Messaging delivers to the device, the push messages of the event
 * center's notification service and the new push tokens, and hands them to the
 * {@link PushNotificationManager}.
 */
public class PushMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived( RemoteMessage message )
    {
        Bundle pushData = new Bundle();
        for ( Map.Entry<String, String> entry : message.getData().entrySet() )
        {
            pushData.putString( entry.getKey(), entry.getValue() );
        }
        getManager().onPushReceived( pushData );
    }

    @Override
    public void onNewToken( String token )
    {
        getManager().onTokenRefreshed();
    }

    private PushNotificationManager getManager()
    {
        return new PushNotificationManager( new SnsPushProvider( this ), new EventPushSubscription() );
    }
}
