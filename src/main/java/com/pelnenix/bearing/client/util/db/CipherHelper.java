package com.pelnenix.bearing.client.util.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Loads SQLCipher's native libraries once per process, before any encrypted database is opened.
 */
public class CipherHelper {

    private static boolean libsLoaded;

    public void loadLibs(Context context) {
        synchronized (CipherHelper.class) {
            if (!libsLoaded) {
                SQLiteDatabase.loadLibs(context);
                libsLoaded = true;
            }
        }
    }
}
