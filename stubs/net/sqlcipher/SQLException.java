/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException (net.zetetic:android-database-sqlcipher, whose native
 * code only loads on Android devices). In this stand-in the database work is done by sqlite-jdbc's SQLite;
 * its errors reach callers as this type and its subclasses, as they do from SQLCipher.
 */
package net.sqlcipher;

/**
 * An exception that indicates there was an error with SQL parsing or execution.
 */
public class SQLException extends RuntimeException {

    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }
}
