package com.pelnenix.util.testing;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Remembers when the last syncs finished (milliseconds since the epoch), so that tests and the debug
 * screens can wait for a sync to be done.
 */
public class CCSyncTimeStampStore {

    static final String PREFERENCES_NAME = "sync_time_stamps";
    static final String KEY_BIG_SYNC = "big_sync";
    static final String KEY_USER_AGGREGATE_SYNC = "user_aggregate_sync";

    private static CCSyncTimeStampStore instance;

    private CCSyncTimeStampStore() {
    }

    public static synchronized CCSyncTimeStampStore getInstance() {
        if (instance == null) {
            instance = new CCSyncTimeStampStore();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return ApplicationDelegate.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void saveBigSyncTimeStamp() {
        getPreferences().edit().putLong(KEY_BIG_SYNC, System.currentTimeMillis()).apply();
    }

    public void saveUserAggregateSyncTimeStamp() {
        getPreferences().edit().putLong(KEY_USER_AGGREGATE_SYNC, System.currentTimeMillis()).apply();
    }
}
