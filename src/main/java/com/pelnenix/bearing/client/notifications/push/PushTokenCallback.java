package com.pelnenix.bearing.client.notifications.push;

/**
 * Receives the device's push token once the push provider has it.
 */
public interface PushTokenCallback
{
    void onTokenReady( String newToken );
}
