/*
 * Opens beacons.db at version 1 and leaves creating and upgrading its schema to
 * BeaconHistoryTable.
 */
package com.pelnenix.bearing.beacons;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's own database of beacon sightings: the {@code history} table of {@link BeaconHistoryTable}.
 */
public class BeaconsDatabase extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "beacons.db";
    private static final int DATABASE_VERSION = 1;

    public BeaconsDatabase( Context context )
    {
        // The application context keeps the helper from holding the activity that creates it.
        super( context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION );
    }

    @Override
    public void onCreate( SQLiteDatabase db )
    {
        BeaconHistoryTable.onCreate( db );
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
        // Raising DATABASE_VERSION makes SQLiteOpenHelper call this with the old and new numbers
        // on the next open.
        BeaconHistoryTable.onUpgrade( db, oldVersion, newVersion );
    }
}
