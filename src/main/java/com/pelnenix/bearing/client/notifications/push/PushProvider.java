package com.pelnenix.bearing.client.notifications.push;

/**
 * A push notification service the device registers with.
 */
public interface PushProvider
{
    /**
     * @return true when the device already registered and has a push token
     */
    boolean isRegistered();

    /**
     * Registers the device; the callback gets the push token.
     */
    void register( PushTokenCallback callback );

    /**
     * @return true when the user enabled push notifications
     */
    boolean isPushEnabled();

    void startListening();

    void stopListening();
}
