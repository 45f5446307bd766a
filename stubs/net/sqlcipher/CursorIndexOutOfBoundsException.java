/*
 * Stand-in for SQLCipher's net.sqlcipher.CursorIndexOutOfBoundsException (net.zetetic:android-database-sqlcipher).
 * The stand-in does the database work through sqlite-jdbc's SQLite and reports a cursor read at an invalid position
 * with this type, as SQLCipher does.
 */
package net.sqlcipher;

/**
 * An exception indicating that a cursor is out of bounds.
 */
public class CursorIndexOutOfBoundsException extends IndexOutOfBoundsException {

    public CursorIndexOutOfBoundsException(String message) {
        super(message);
    }
}
