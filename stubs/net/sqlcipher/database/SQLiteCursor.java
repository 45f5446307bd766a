/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteCursor (net.zetetic:android-database-sqlcipher). The
 * stand-in does the database work through sqlite-jdbc's SQLite (see SQLiteDatabase here): this cursor holds the
 * rows a query returned, each value with its SQLite type, and converts them on reading as SQLite's cursors do.
 */
package net.sqlcipher.database;

import android.database.AbstractCursor;

import net.sqlcipher.Cursor;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A cursor over the result set of a query on a {@link SQLiteDatabase}.
 */
public class SQLiteCursor extends AbstractCursor implements Cursor {

    private final String[] columnNames;
    private final List<Object[]> rows;

    SQLiteCursor(String[] columnNames, List<Object[]> rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    private Object value(int column) {
        checkPosition();
        if (column < 0 || column >= columnNames.length) {
            throw new IllegalStateException("Couldn't read row " + getPosition() + ", col " + column);
        }
        return rows.get(getPosition())[column];
    }

    /** The leading number of a text, as SQLite reads one (0 when there is none). */
    private double number(int column) {
        final Object value = value(column);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (!(value instanceof String)) {
            return 0;
        }
        final java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("^\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?").matcher((String) value);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public String getString(int column) {
        final Object value = value(column);
        return value == null ? null
                : value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        final Object value = value(column);
        return value instanceof Integer || value instanceof Long ? ((Number) value).longValue() : (long) number(column);
    }

    @Override
    public float getFloat(int column) {
        return (float) number(column);
    }

    @Override
    public double getDouble(int column) {
        return number(column);
    }

    @Override
    public byte[] getBlob(int column) {
        final Object value = value(column);
        return value == null || value instanceof byte[] ? (byte[]) value
                : value.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int getType(int column) {
        final Object value = value(column);
        return value == null ? FIELD_TYPE_NULL
                : value instanceof byte[] ? FIELD_TYPE_BLOB
                : value instanceof Integer || value instanceof Long ? FIELD_TYPE_INTEGER
                : value instanceof Number ? FIELD_TYPE_FLOAT : FIELD_TYPE_STRING;
    }

    @Override
    public boolean isNull(int column) {
        return value(column) == null;
    }
}
