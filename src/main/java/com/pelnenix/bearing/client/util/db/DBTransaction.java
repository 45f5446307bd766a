package com.pelnenix.bearing.client.util.db;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.util.CCLogger;

/**
 * A unit of database work run inside one transaction: the transaction is committed only when
 * {@link #runWithDb(SQLiteDatabaseHolder)} returns true, and rolled back otherwise.
 */
public abstract class DBTransaction {

    private static final String TAG = DBTransaction.class.getSimpleName();

    /**
     * The work to do inside the transaction.
     *
     * @param db the database the transaction runs on
     * @return true to commit, false to roll back
     */
    public abstract boolean runWithDb(SQLiteDatabaseHolder db);

    /**
     * Runs {@link #runWithDb(SQLiteDatabaseHolder)} in a transaction on the given database.
     *
     * @param db the database, may be null
     * @return true if the work asked to commit and the transaction ran, false otherwise
     */
    public boolean run(SQLiteDatabaseHolder db) {
        if (db == null) {
            CCLogger.error(TAG, "run", "no database to run the transaction on");
            return false;
        }

        boolean success = false;
        db.beginTransaction();
        try {
            success = runWithDb(db);
            if (success) {
                db.setTransactionSuccessful();
            }
        }
        catch (RuntimeException e) {
            CCLogger.error(TAG, "run", "transaction failed", e);
            success = false;
        }
        finally {
            db.endTransaction();
        }
        return success;
    }
}
