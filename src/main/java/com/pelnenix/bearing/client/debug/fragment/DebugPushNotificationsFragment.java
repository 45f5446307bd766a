/*
 * Shows the device's Android push token, whether push is enabled and the app setting named "apid",
 * formatted through debug_push_state.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;

/**
 * Debug page (nx://debugPushNotifications) that shows the device's push registration.
 */
public class DebugPushNotificationsFragment extends Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        TextView state = new TextView( inflater.getContext() );
        // All three values are read once when the view is created; the boolean is turned into text
        // with String.valueOf.
        state.setText( getString( R.string.debug_push_state,
                NotificationSyncHelper.getDeviceToken( NotificationSyncHelper.NotificationPlatform.ANDROID ),
                String.valueOf( NotificationSyncHelper.isPushEnabled() ), AppSetting.settingValueForName( "apid" ) ) );
        return state;
    }
}
