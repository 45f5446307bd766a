package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelnenix.util.CCLogger;

import java.io.IOException;
import java.util.Arrays;

/**
 * Initializes specs for either the event or native database migrations.
 */
public abstract class MigrationSpec {

    private static final String TAG = MigrationSpec.class.getSimpleName();

    /**
     * Returns the path to the migration sql scripts.
     */
    public abstract String getPath();

    /**
     * Gets the migration table.
     */
    public abstract String getMigrationTable();

    /**
     * Gets all of the migrations in the directory at getPath().
     */
    public String[] getMigrations(Context context) {
        AssetManager assetManager = context.getResources().getAssets();
        String[] rv = null;
        try {
            rv = assetManager.list(getPath());
            if (rv != null){
                //Sort the scripts by their version number
                Arrays.sort(rv);
            }
        } catch (IOException e) {
            CCLogger.error(TAG,"getMigrations","Unable to get migration scripts due to error listing assets.",e);
        }

        return rv;
    }

    public static class EventSchemaSpec extends MigrationSpec {

        @Override
        public String getPath() {
            return "migrations";
        }

        @Override
        public String getMigrationTable() {
            return "schema_migrations";
        }
    }

    public static class NativeSpec extends MigrationSpec {

        @Override
        public String getPath() {
            return "native-migrations";
        }

        @Override
        public String getMigrationTable() {
            return "android_view_migrations";
        }
    }
}
