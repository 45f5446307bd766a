/*
 * Defines the schema of a "history" SQLite table, with one row per unique region string, long
 * entered, exited and notified columns and an event_oid text column, and offers an in-process
 * change signal for it. Writers call notifyChanged and listeners join through
 * registerOnChangedReceiver; both use the same action string. onUpgrade drops the table and
 * rebuilds it through onCreate, so stored history is lost on each upgrade.
 */
package com.pelnenix.bearing.beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class BeaconHistoryTable {

    private static String CHANGED = "BeaconHistoryChanged";

    /**
     * One intent and one filter are built from the same action and shared by every call, so each
     * registered receiver matches each notifyChanged broadcast.
     */
    private static Intent changedIntent = new Intent(CHANGED);
    private static IntentFilter changedFilter = new IntentFilter(CHANGED);

    public static void registerOnChangedReceiver(Context context, BroadcastReceiver receiver) {
        // Nothing in this class unregisters the receiver; the caller must do that through the same
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, changedFilter);
    }

    public static void notifyChanged(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(changedIntent);
    }

    public static void onCreate(SQLiteDatabase database) {
        if(!(database instanceof SQLiteDatabase)) {
            database.execSQL("create table history(" +
                    "_id integer primary key autoincrement, " +
                    "region string unique, " +
                    "entered long, " +
                    "exited long, " +
                    "notified long, " +
                    "event_oid varchar(255)" +
                    ");");
        } else {
            // Because region is declared unique, inserting a second row with the same region is
            // rejected by SQLite unless the insert handles the conflict.
            SQLiteInstrumentation.execSQL((SQLiteDatabase) database, "create table history(" +
                    "_id integer primary key autoincrement, " +
                    "region string unique, " +
                    "entered long, " +
                    "exited long, " +
                    "notified long, " +
                    "event_oid varchar(255)" +
                    ");");
        }
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(BeaconHistoryTable.class.getSimpleName(), "erasing history table during upgrade from version " + oldVersion + " to " + newVersion);
        if(!(database instanceof SQLiteDatabase)) {
            database.execSQL("DROP TABLE IF EXISTS history");
        } else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) database, "DROP TABLE IF EXISTS history");
        }
        // The version numbers are only logged: an upgrade from 1 to 2 and one from 3 to 5 both end
        // with an empty, freshly created table.
        onCreate(database);
    }
}
