/*
 * The device counts as registered only when a preference flag is set and PreferencesHelper holds a
 * non-empty token. register sets that flag once Firebase returns an instance id, then passes its
 * token to the callback. Listening state is just a boolean in the default shared preferences.
 */
package com.pelnenix.bearing.client.notifications.push.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.notifications.push.PushProvider;
import com.pelnenix.bearing.client.notifications.push.PushTokenCallback;
import com.pelnenix.util.CCLogger;

/**
 * The push provider of the event center's notification service (Amazon SNS, delivering through Firebase):
 * the device's Firebase instance id token is the push token.
 */
public class SnsPushProvider implements PushProvider
{
    private static final String TAG = SnsPushProvider.class.getSimpleName();

    private final Context context;

    public SnsPushProvider( Context context )
    {
        // The application context is kept so that the provider never holds on to the service or
        // activity that created it.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getPreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences( context );
    }

    @Override
    public boolean isRegistered()
    {
        // Both conditions are needed: register sets the flag, but this class never stores the
        // token, so a flag without a saved token still reads as not registered.
        return getPreferences().getBoolean( "registrationComplete", false )
                && !TextUtils.isEmpty( PreferencesHelper.getPushToken() );
    }

    @Override
    public void register( final PushTokenCallback callback )
    {
        // getInstanceId completes asynchronously, so register returns before the callback runs.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener( result -> {
                    getPreferences().edit().putBoolean( "registrationComplete", true ).apply();
                    // A null callback is allowed and still records that registration completed.
                    if ( callback != null )
                    {
                        callback.onTokenReady( result.getToken() );
                    }
                } )
                .addOnFailureListener( e -> CCLogger.error( TAG, "register", "Unable to get a push token", e ) );
    }

    @Override
    public boolean isPushEnabled()
    {
        return NotificationSyncHelper.isPushEnabled();
    }

    @Override
    public void startListening()
    {
        // apply writes the flag asynchronously; reads in this process see the new value at once.
        getPreferences().edit().putBoolean( "pushListening", true ).apply();
    }

    @Override
    public void stopListening()
    {
        getPreferences().edit().putBoolean( "pushListening", false ).apply();
    }
}
