package com.pelnenix.exception;

/**
 * A failed or impossible database access (no selected event, bad SQL, corrupt database ...).
 * Unchecked, since queries are made from everywhere.
 */
public class DatabaseException extends RuntimeException {
    /** true when the failure is an expected assertion (e.g. no event selected) rather than an SQL error */
    private boolean dbAssert;

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public boolean isDbAssert() {
        return dbAssert;
    }

    public void setDbAssert(boolean dbAssert) {
        this.dbAssert = dbAssert;
    }
}
