package com.pelnenix.bearing.client.navigation;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

/**
 * Told by the system which app the user chose to share an item with (the share
 * chooser of {@code IntentBuilder.buildAppChooserIntent}); records the share
 * with the item's table name, oid and context passed as extras.
 */
public class SocialSharingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);

        TrackedParameterMap parameters = new TrackedParameterMap();
        parameters.put(TrackedParameterType.ENTITY_TABLE_NAME, intent.getStringExtra(TrackedParameterType.ENTITY_TABLE_NAME.toString()));
        parameters.put(TrackedParameterType.ENTITY_RECORD_OID, intent.getStringExtra(TrackedParameterType.ENTITY_RECORD_OID.toString()));
        parameters.put(TrackedParameterType.ACTION_CONTEXT, intent.getStringExtra(TrackedParameterType.ACTION_CONTEXT.toString()));
        if (chosen != null) {
            parameters.put(TrackedParameterType.TYPE, chosen.getPackageName());
        }
        AnalyticsEngine.logAction(TrackedActionType.SHARE_ITEM, parameters);
    }
}
